/*
 * Decodes the first audio track of the source into one in-memory array of interleaved 16-bit
 * samples, and serves reads from it at any frame rate and channel count. The synchronized
 * decoded() is the single way in: the optional background thread and readData both call it, so
 * decoding runs once until release clears the array, and a read arriving mid-decode waits for it.
 * Decoding feeds extractor samples into a MediaCodec and drains its output until end of stream. A
 * caught IO, argument or state error keeps what was decoded so far; no audio track gives an empty
 * array, which reads as silence.
 */
package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.license.AppContextProvider
import java.io.IOException
import kotlin.concurrent.thread
import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * The sound of an [AudioSource] as 16-bit PCM. The first audio track is decoded once (at once on a
 * background thread with [autoPreBuffer], else on the first read) and read out at any sample rate
 * and channel count.
 */
class PcmAudioData @JvmOverloads constructor(val audioSource: AudioSource, autoPreBuffer: Boolean = true) : ShortReader {

    /**
     * Null until the first decode finishes and again after release, so the next read decodes the
     * source anew.
     */
    private var samples: ShortArray? = null
    /**
     * Replaced from the track format when a track is found; without one they stay, but the array
     * is empty, so every read is silent anyway.
     */
    private var sourceRate = 44100
    private var sourceChannels = 2

    init {
        // The result is dropped here; the thread only fills samples, and reads made meanwhile
        // block on the lock.
        if (autoPreBuffer) thread(name = "PcmAudioData") { decoded() }
    }

    @Synchronized
    private fun decoded(): ShortArray = samples ?: decode().also { samples = it }

    private fun decode(): ShortArray {
        val extractor = MediaExtractor()
        val pcm = ArrayList<Short>()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(AppContextProvider.context, audioSource.sourceAsUri, null)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return ShortArray(0)
            val format = extractor.getTrackFormat(track)
            sourceRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // At least 1, so sourceChannels - 1 in readData is never negative.
            sourceChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT).coerceAtLeast(1)
            extractor.selectTrack(track)
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var idle = 0
            // Stops on the end-of-stream flag, or after MAX_IDLE empty output polls in a row once
            // input is done; each poll waits up to TIMEOUT_US, so 50 × 10 ms gives at most about
            // half a second.
            while (idle < MAX_IDLE) {
                if (!inputDone) {
                    val input = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (input >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(input)!!, 0)
                        // A negative size means the track has no more samples, so an empty
                        // end-of-stream buffer is queued.
                        if (size < 0) {
                            codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(input, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val output = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (output >= 0) {
                    idle = 0
                    val data = codec.getOutputBuffer(output)!!
                    // Only the bytes from info.offset to offset + size hold output.
                    data.position(info.offset)
                    data.limit(info.offset + info.size)
                    val shorts = data.order(AudioSource.PCM_BYTE_ORDER).asShortBuffer()
                    while (shorts.hasRemaining()) pcm.add(shorts.get())
                    // The buffer goes back to the codec so it can be filled again.
                    codec.releaseOutputBuffer(output, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                } else if (inputDone) {
                    // Counted only after input ends, so slow output while still feeding never
                    // stops the loop.
                    idle++
                }
            }
            codec.stop()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including the early return for a file without an audio track,
            // where codec is still null.
            codec?.release()
            extractor.release()
        }
        return pcm.toShortArray()
    }

    /** Fills [buffer] from frame [index] on; frames outside the sound are silent. */
    override fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channelCount: Int): Long {
        val samples = decoded()
        // A 1024-sample buffer read as stereo gives 512 frames.
        val frames = buffer.size / channelCount
        for (frame in 0 until frames) {
            // Truncating division picks the source frame: index 100 read at 22050 from a 44100
            // source gives frame 200.
            val sourceFrame = (index + frame) * sourceRate / sampleRate
            for (channel in 0 until channelCount) {
                // Channels past the source's count repeat its last one: a mono source read as
                // stereo fills both with channel 0; stereo read as mono keeps only the first.
                val at = sourceFrame * sourceChannels + channel.coerceAtMost(sourceChannels - 1)
                // A negative frame or one past the decoded samples gives silence.
                buffer[frame * channelCount + channel] = if (sourceFrame >= 0 && at < samples.size) samples[at.toInt()] else 0
            }
        }
        return index + frames
    }

    /** How much of the sound from frame [index] on is decoded: all (1) or none yet (0). */
    @Suppress("UNUSED_PARAMETER")
    fun bufferFillRate(index: Long, partIndex: Long, sampleRate: Int): Float = if (samples != null) 1f else 0f

    @Synchronized
    override fun release() {
        samples = null
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
        private const val MAX_IDLE = 50

        /** The frame at [timeInNano] for [sampleRate] frames per second. */
        @JvmStatic
        fun timeToIndex(timeInNano: Long, sampleRate: Int): Long = timeInNano * sampleRate / 1_000_000_000L

        /** The time in nanoseconds of frame [index] for [sampleRate] frames per second. */
        @JvmStatic
        fun indexToTime(index: Long, sampleRate: Int): Long = index * 1_000_000_000L / sampleRate
    }
}
