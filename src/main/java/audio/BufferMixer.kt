package audio

/** Adds and cross-fades 16-bit PCM buffers of the same length in place. */
object BufferMixer {
    /** Adds [source] into [target], clipped to the 16-bit range. */
    @JvmStatic
    fun add(target: ShortArray, source: ShortArray) {
        for (i in target.indices) target[i] = clip(target[i] + source[i].toInt())
    }

    /**
     * Cross-fades [source] into [target] by [level]: -1 keeps the target alone, 0 weighs both the
     * same, 1 keeps the source alone.
     */
    @JvmStatic
    fun mix(target: ShortArray, source: ShortArray, level: Float) {
        val weight = ((level.coerceIn(-1f, 1f) + 1f) / 2f)
        for (i in target.indices) target[i] = clip((target[i] * (1f - weight) + source[i] * weight).toInt())
    }

    private fun clip(value: Int) = value.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
}
