/*
 * Lets a decoder's input buffers be read by index, giving null for a negative index without asking
 * the codec.
 */
package ly.img.android.pesdk.backend.decoder.media

import audio.CodecWrapper

import android.media.MediaCodec

import java.nio.ByteBuffer

class InputBufferCompat(var currentDecoder: MediaCodec) {
    constructor(audioCodec: CodecWrapper) : this(audioCodec.codec)

    operator fun get(i: Int): ByteBuffer? = if (i >= 0) currentDecoder.getInputBuffer(i) else null
}
