package drawables

/**
 * Colours of the drawn editor controls.
 */
object DrawableResources {
    /** The colour of the range handles of a text design. */
    const val DEFAULT: Int = 0xFFFFFFFF.toInt()
}
