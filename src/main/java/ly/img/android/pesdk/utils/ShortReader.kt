package ly.img.android.pesdk.utils

/** A source of 16-bit PCM, read in frames of the caller's sample rate and channel count. */
interface ShortReader {
    /**
     * Fills [buffer] with interleaved samples from frame [index] on and returns the index of the
     * frame after them.
     */
    fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channelCount: Int): Long

    fun release()
}
