/*
 * Wraps one MediaCodec encoder that is configured when constructed, so callers only start it, feed
 * and drain buffers, then stop and release it. Most methods pass straight through to the codec.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * An encoder made for [format] (its mime type), fed through byte buffers. [signalEndOfInputStream]
 * ends such an input with an empty end-of-stream buffer.
 */
class CodecWrapper(val format: MediaFormat) {
    /**
     * The format must carry a mime type, or the non-null assertion throws before any codec is
     * created.
     */
    val codec: MediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
        configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun start() = codec.start()

    fun stop() = codec.stop()

    fun release() = codec.release()

    fun dequeueInputBuffer(timeoutUs: Long) = codec.dequeueInputBuffer(timeoutUs)

    fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)

    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long) = codec.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutputBuffer(index: Int, render: Boolean) = codec.releaseOutputBuffer(index, render)

    fun signalEndOfInputStream() {
        // Waits up to half a second for a free input buffer; when none comes in time, nothing is
        // queued.
        val index = codec.dequeueInputBuffer(END_TIMEOUT_US)
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    private companion object {
        const val END_TIMEOUT_US = 500_000L
    }
}
