/*
 * Encodes mixed PCM audio from an audio composition with a MediaCodec encoder and writes the
 * compressed output to a muxer track. The work is split across two loop threads. The decode thread
 * reads composition samples into codec input buffers up to seekPosition, pauses once it has caught
 * up, and is woken again by seek. The encode thread dequeues encoded output and writes it to the
 * muxer once a track exists. A ReentrantLock guards seekPosition and stopped against the decode
 * thread's locked recheck. Call start first, stop to end input, and requestDrain to finish the
 * encode thread and release the codec and PCM source.
 */
package audio.encode

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import app.events.StateHandler
import audio.CodecWrapper
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.MixBufferCache
import ly.img.android.pesdk.utils.PcmAudioData
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.convert

class PcmAudioEncoder(
    private val stateHandler: StateHandler,
    private val muxer: MuxerWrapper,
    private val codec: CodecWrapper,
    private val baseTimeNs: Long,
    private val maxTimeNs: Long
) : TrackEncoder {
    /**
     * These are fallbacks for when the codec format lacks a channel count, channel mask or sample
     * rate key. They are mutable and shared by every instance, so a change only affects encoders
     * constructed afterwards.
     */
    companion object {
        var defaultSampleRate = 44100
        var defaultChannelCount = 2
        var defaultChannelMask = AudioFormat.CHANNEL_IN_STEREO
    }

    private var outputEnded = false
    private var inputEnded = false
    private var drainRequested = false
    /**
     * Both flags are volatile because the decode loop reads them without the lock, while they are
     * written under the lock or by that thread.
     */
    @Volatile private var stopped = false
    @Volatile private var inputFinished = false

    /**
     * This is the target time in nanoseconds that the decode thread encodes up to, since
     * encodeChunk compares it with lastEncodedTimeNs.
     */
    private var seekPosition = 0L;

    private var outputFormat: MediaFormat = codec.format
    /**
     * Stays -1 until drainOutput sees the output format change and registers a muxer track.
     */
    private var trackIndex = -1

    private var bufferInfo = MediaCodec.BufferInfo()

    private var channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT, defaultChannelCount)
    private val channelMask = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK, defaultChannelMask)
    private var sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE, defaultSampleRate)
    private var pcmBuffer = MixBufferCache<ShortArray>()

    private var outputBuffers = OutputBufferCompat(codec)
    private val inputBuffers by lazy { InputBufferCompat(codec) }
    private var lastPresentationNs = -1L

    /**
     * Sample index where the next composition read starts; each readData call returns the index
     * after what it read.
     */
    private var readPosition = PcmAudioData.timeToIndex(baseTimeNs, sampleRate)

    private val lock = ReentrantLock()

    private val pcmData = AudioCompositionPCMData(stateHandler, false)

    private val encodeThread = ResettableLazy {
        LoopThread("Encoder ${System.nanoTime()}")
        { thread ->
            drainOutput(thread)
        }
    }

    private val decodeThread = ResettableLazy {
        LoopThread("Decoder ${System.nanoTime()}")
        { thread ->
            while (thread.isRunning && !inputFinished) {
                // The first attempt runs without the lock so steady encoding does not contend with
                // seek. Only when it has caught up is the check repeated under the lock, so a seek
                // or stop made in between is seen before the thread pauses or finishes.
                if (!encodeChunk(seekPosition, false)) {
                    lock.withLock {
                        if (!encodeChunk(seekPosition, false)) {
                            if (stopped) {
                                inputFinished = true
                            } else {
                                // Stays paused until seek calls wake.
                                thread.pause()
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // Registers with the muxer at construction, before start is called.
        muxer.addEncoder(this)
    }

    // Presentation time of the last queued input buffer
    private var lastEncodedTimeNs = baseTimeNs

    /**
     * Queues at most one chunk and returns true while the last queued time is still before time.
     * Exceptions are printed and swallowed, and false is returned. With force, an
     * exhausted input also ends the codec input.
     */
    private fun encodeChunk(time: Long, force: Boolean): Boolean {
        if (outputEnded) return false

        try {
            // Waits up to 500000 µs for a free input buffer. On timeout nothing is queued, but the
            // time comparison below still decides the result.
            val inputIndex = codec.dequeueInputBuffer(500000)
            if (inputIndex >= 0) {
                getInputBufferCompat()[inputIndex]?.order(AudioSource.PCM_BYTE_ORDER)?.asShortBuffer()?.let { shortBuffer ->
                    shortBuffer.clear()

                    val capacity = shortBuffer.capacity()
                    // Reuse the cached sample array while its size fits, otherwise release it and allocate a new one
                    val cache = pcmBuffer.check
                    cache.isValid = pcmBuffer.value?.size == capacity
                    if (cache.isValid) {
                        // Zeroing the reused array leaves silence in any samples that readData
                        // does not overwrite.
                        cache.owner.value?.fill(0)
                    }
                    val data = cache.owner.value.let { cached ->
                        if (cached == null || !cache.isValid) {
                            cached?.let { cache.owner.onRelease(it) }
                            ShortArray(capacity).also { cache.owner.value = it }
                        } else {
                            cached
                        }
                    }
                    readPosition = pcmData.readData(data, readPosition, sampleRate, channelCount);
                    shortBuffer.put(data).position(0)

                    val newTime = PcmAudioData.indexToTime(readPosition, sampleRate)

                    // The end-of-stream flag is set once the time after this chunk reaches
                    // maxTimeNs. For example, with maxTimeNs at 10 s, a chunk ending at 10.02 s is
                    // queued with the flag.
                    val flags = if (newTime >= maxTimeNs) {
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    } else {
                        0;
                    }
                    // The timestamp is the chunk's start relative to baseTimeNs, in microseconds.
                    // For example, 1 500 000 000 ns with a base of 1 000 000 000 ns gives 500 000
                    // µs.
                    codec.queueInputBuffer(
                        inputIndex, 0, data.size * Short.SIZE_BYTES,
                        (lastEncodedTimeNs - baseTimeNs).convert(TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS),
                        flags
                    )
                    lastEncodedTimeNs = newTime
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // True while the queued audio still ends before the requested time.
        val hasMore = lastEncodedTimeNs < time

        if (force && !hasMore) {
            inputEnded = true

            codec.signalEndOfInputStream()
        }
        return hasMore;
    }

    /**
     * Moves the target under the lock and wakes the decode thread, if it has been created, so a
     * paused loop resumes encoding up to the new position.
     */
    fun seek(seekPosition: Long) {
        lock.withLock {
            this.seekPosition = seekPosition

            decodeThread.valueOrNull?.wake()
        }
    }

    private fun drainOutput(thread: LoopThread) {
        while (thread.isRunning && !outputEnded) {
            // Once a track exists, output waits in 1 ms steps until the muxer reports it has
            // started. Before that, dequeuing continues so the format change that adds the track
            // can arrive.
            if (!muxer.isStarted && trackIndex != -1) {
                Thread.sleep(1)
                continue
            }
            when (val decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    // ignored
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // After a drain request, polling continues until end of stream is dequeued.
                    if (drainRequested) {
                        Thread.sleep(1)
                    }
                }
                else -> {
                    if (decoderStatus >= 0) {
                        val encodedData: ByteBuffer = outputBuffers[decoderStatus]
                            ?: throw RuntimeException("EncoderOutputBuffer $decoderStatus was null.")

                        bufferInfo.run {
                            lastPresentationNs = presentationTimeUs * 1000 + 999
                        }

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            // do not write codec config
                        } else if (bufferInfo.size != 0) {
                            // Narrows the buffer to the valid bytes that bufferInfo reports before
                            // handing it to the muxer.
                            encodedData.position(bufferInfo.offset)
                            encodedData.limit(bufferInfo.offset + bufferInfo.size)

                            muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                        }

                        codec.releaseOutputBuffer(decoderStatus, false)

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            // An end-of-stream output buffer ends this loop, and with it the
                            // encode thread's drain.
                            outputEnded = true
                        }
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val newFormat = codec.codec.outputFormat
                        // Uses the encoder's actual output format; setting trackIndex here
                        // activates the muxer-start wait above.
                        trackIndex = muxer.addTrack(newFormat)
                    } else {
                        Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $decoderStatus")
                    }
                }
            }
        }
    }

    private fun getInputBufferCompat() = inputBuffers

    /**
     * Stops and releases the codec, then the PCM source. It is only called from requestDrain,
     * after the encode thread is finished.
     */
    private fun releaseResources() {
        codec.stop()
        codec.release()
        pcmData.release()
    }

    /**
     * Because stopped is set under the lock, the decode thread's locked recheck marks input
     * finished instead of pausing. End of input is then signalled, unless either end flag is
     * already set, so the encoder can flush its remaining output. A failure is only printed.
     */
    fun stop() {
        lock.withLock {
            stopped = true
        }

        decodeThread.valueOrNull?.finish()

        if (!outputEnded && !inputEnded) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun start() {
        // The codec must be running before either thread starts dequeuing its buffers.
        codec.start()

        decodeThread.value.start()
        encodeThread.value.start()
    }

    /**
     * Does nothing unless start has created the encode thread. The flag makes each empty poll
     * sleep 1 ms instead of spinning, and resources are released after the thread is finished.
     */
    fun requestDrain() {
        if (encodeThread.valueOrNull != null) {
            // Lets the drain loop keep polling until end of stream.
            drainRequested = true

            encodeThread.valueOrNull?.let { it.finish(); releaseResources() }
        }
    }
}
