/*
 * Moves audio from an optional MediaDecoder into a muxer in one of two ways. pullSample copies
 * already-encoded samples straight to the track, while encodeChunk and encodeUntil queue raw
 * decoded data into a MediaCodec encoder whose output drainOutput writes to the muxer. startOffset
 * and endTime, both in nanoseconds, trim the re-encoded path. Both paths share bufferInfo,
 * trackIndex and eosReached, and each stops once eosReached is set. start3 starts the codec and
 * the drain loop; requestDrain ends it and releases the codec and decoder.
 */
package audio.encode

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.I_2
import ly.img.android.pesdk.utils.L_2
import ly.img.android.pesdk.utils.N_2

class SourceAudioEncoder(
    private val muxer: MuxerWrapper,
    private val codec: MediaCodec,
    private val startOffset: Long = 0,
    private val endTime: Long = Long.MAX_VALUE,
    private val decoder: MediaDecoder? = null
) : Encoder {
    companion object {
    }

    private var sampleBuffer: ByteBuffer? = null

    private var eosReached = false
    private var drainRequested = false
    private var trackIndex = -1

    private var bufferInfo = MediaCodec.BufferInfo()

    private var outputBuffers = OutputBufferCompat(codec)
    private val inputBuffers by lazy { InputBufferCompat(codec) }
    private var lastPresentationNs = -1L

    /**
     * The loop body passes the thread object it receives to drainOutput.
     */
    private val encodeThread = I_2 {
        N_2("Encoder ${System.nanoTime()}")
        { thread ->
            drainOutput(thread)
        }
    }

    init {
        muxer.addEncoder(this)
    }

    private fun drainOutput(thread: L_2) {
        while (thread.a && !eosReached) {
            // Output waits in 1 ms steps while a track exists but the muxer has not started.
            if (!muxer.isStarted() && trackIndex != -1) {
                Thread.sleep(1)
                continue
            }
            when (val decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    // ignored
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (drainRequested) {
                        // Once a drain is requested, clearing the field that the loop condition
                        // tests ends the loop at the next empty poll.
                        thread.a = false
                    }
                }
                else -> {
                    if (decoderStatus >= 0) {
                        val encodedData: ByteBuffer = outputBuffers[decoderStatus]
                            ?: throw RuntimeException("EncoderOutputBuffer $decoderStatus was null.")

                        bufferInfo.run {
                            // Rounds up to the last nanosecond of the microsecond; for example, 20
                            // 000 µs becomes 20 000 999 ns. pullSample divides this back by 1000
                            // to get 20 000 µs.
                            lastPresentationNs = presentationTimeUs * 1000 + 999
                        }

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            // do not write codec config
                        } else if (bufferInfo.size != 0) {
                            encodedData.position(bufferInfo.offset)
                            encodedData.limit(bufferInfo.offset + bufferInfo.size)

                            muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                        }

                        codec.releaseOutputBuffer(decoderStatus, false)

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            eosReached = true
                        }
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The track is registered from the encoder's actual output format.
                        val newFormat = codec.outputFormat
                        trackIndex = muxer.addTrack(newFormat)
                    } else {
                        Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $decoderStatus")
                    }
                }
            }
        }
    }

    private fun getInputBufferCompat() = inputBuffers

    private fun releaseResources() {
        codec.stop()
        codec.release()
        decoder?.release();
    }

    fun signalEndOfInput() {
        // Skipped after end-of-stream output has been seen; a failure is only printed.
        if (!eosReached) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun start3() {
        codec.start()

        encodeThread.value.start()
    }

    /**
     * Used by the pass-through path: registers a track from the decoder's streaming format only
     * once. It requires a non-null decoder, because !! throws otherwise.
     */
    fun addTrack() {
        try{
            if (trackIndex < 0) {
                trackIndex = muxer.addTrack(decoder!!.streamingFormat())
            }
        } catch (e: IllegalStateException) {
            val test = IllegalStateException()
            throw test;
        }
    }

    /**
     * Writes one encoded decoder sample straight to the muxer. Returns its time in nanoseconds
     * while more should follow, 0 while the muxer has not started, and -1 with no decoder or at
     * end.
     */
    fun pullSample(time: Long): Long {
        if (decoder == null) return -1

        if (!muxer.isStarted()) return 0

        if(eosReached) return -1;

        var createBuffer: Boolean
        // The sample buffer is created on the first call only, and that call alone also skips
        // ahead to a key frame.
        val localBuffer = sampleBuffer.let {
            if (it != null) {
                createBuffer = false
                it
            } else {
                createBuffer = true
                decoder.createSampleBuffer().also { sampleBuffer = it }
            }
        };

        // Before any encoder output, lastPresentationNs is -1, and -1 / 1000 is 0, so only
        // negative timestamps are skipped.
        var mPreTimeUs = lastPresentationNs / 1000;

        // Skip samples before the last written one and, for a new buffer, everything up to the next key frame
        do {
            decoder.pullNextSampleData(localBuffer, bufferInfo)
        } while ((bufferInfo.presentationTimeUs < mPreTimeUs && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) ||
            (createBuffer && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0)
        );

        val nextPresentationTimeNs = bufferInfo.presentationTimeUs * 1000

        // For example, with a time of 5 s, a sample at 4.98 s is written and 4 980 000 000 is
        // returned. A sample at 5 s is still written, but it is flagged as end of stream and -1 is
        // returned.
        val result = nextPresentationTimeNs < time
        val hasNext = if (result && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
            true
        } else {
            // The flag is set before writing so the muxer receives the final sample marked as end
            // of stream.
            bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
            eosReached = true

            false
        }

        try {
            muxer.writeSampleData(trackIndex, localBuffer, bufferInfo)
        } catch (e2: IllegalStateException) {
            val test = IllegalStateException()
            throw test;
        }

        return if (hasNext) nextPresentationTimeNs else -1
    }

    /**
     * Repeats encodeChunk until it returns false; with tail set, the last call also signals end of
     * input.
     */
    fun encodeUntil(time: Long, tail: Boolean = false) {
        while (encodeChunk(time, tail)) ;
    }

    fun encodeChunk(time: Long, tail: Boolean): Boolean {
        if (eosReached) return false

        // If no input buffer was queued in the callback, this stays at Long.MAX_VALUE and the
        // chunk reports no more.
        var lastOffset: Long = Long.MAX_VALUE

        if (decoder != null) {
            val pulled = decoder.pullNextRawData { sourceInfo, rawData ->
                try {
                    val inputIndex = codec.dequeueInputBuffer(500000)
                    if (inputIndex >= 0) {
                        getInputBufferCompat()[inputIndex]?.let { buffer ->
                            buffer.clear()
                            buffer.put(rawData)

                            val presentationTimeNs = sourceInfo.presentationTimeUs * 1000
                            // Gives microseconds relative to startOffset. For example, a source
                            // time of 2 500 000 µs with a startOffset of 1 000 000 000 ns gives 1
                            // 500 000 µs.
                            var newTime = sourceInfo.presentationTimeUs - startOffset / 1000;
                            lastOffset = presentationTimeNs - startOffset;

                            // samples before the start offset are skipped
                            if (newTime < 0) {
                                // Queuing zero bytes at time 0 hands the buffer back without
                                // audio.
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, 0)
                                return@let
                            }

                            // mark the end of stream once the end time is reached
                            if (presentationTimeNs >= endTime) {
                                sourceInfo.flags = sourceInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            }

                            codec.queueInputBuffer(
                                inputIndex, 0, rawData.size,
                                newTime, sourceInfo.flags
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Encoder", "failed to queue audio input", e)
                }
            }

            // Continues only while the decoder still delivered data and the last queued offset is
            // before the requested time.
            val lastModified = pulled && lastOffset < time

            if (tail && !lastModified) {
                codec.signalEndOfInputStream()
            }

            return lastModified
        }

        return false;
    }

    fun requestDrain() {
        // Sets drainRequested so drainOutput stops at its next empty poll; releaseResources runs
        // inside the callback given to encodeThread.
        if (encodeThread.e()) {
            drainRequested = true

            encodeThread.d { it.o(false); releaseResources() }
        }
    }
}
