package assets

/**
 * A semantic version major.minor.patch (e.g. the version a saved edit was written with), ordered
 * by major, then minor, then patch.
 */
data class SemVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVersion> {
    override fun compareTo(other: SemVersion) = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

    override fun toString() = "$major.$minor.$patch"
}
