package adjustments

/** The adjustment that a sprite tool's slider sets, with the slider's range; NONE hides it. */
enum class AdjustmentType(@JvmField val min: Float, @JvmField val max: Float) {
    NONE(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    CONTRAST(-1f, 1f),
    SATURATION(-1f, 1f),
    OPACITY(0f, 1f)
}
