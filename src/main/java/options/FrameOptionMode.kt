package options

/**
 * What the frame options' slider edits: nothing, the frame width or its opacity, with the id of
 * the option that opens it and the slider's range.
 */
enum class FrameOptionMode(@JvmField val optionId: Int, @JvmField val min: Float, @JvmField val max: Float) {
    NONE(-1, 0f, 1f),
    WIDTH(3, 0f, 0.5f),
    OPACITY(4, 0f, 1f)
}
