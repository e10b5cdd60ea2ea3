/*
 * Reads a decoder's output buffers by index, passing every index, even a negative one, straight to
 * the codec.
 */
package ly.img.android.pesdk.backend.decoder.media

import audio.CodecWrapper

import android.media.MediaCodec

import java.nio.ByteBuffer

class OutputBufferCompat(private val decoder: MediaCodec) {
    constructor(audioCodec: CodecWrapper) : this(audioCodec.codec)

    operator fun get(i: Int): ByteBuffer? {
        return decoder.getOutputBuffer(i)
    }
}
