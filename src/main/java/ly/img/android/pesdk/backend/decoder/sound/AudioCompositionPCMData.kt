/*
 * Mixes a video composition's audio into a caller's short buffer. readData holds the part-list
 * read lock while it reads each active part's PCM into a scratch array, hands that array to
 * BufferMixer, and then blends in an optional audio overlay at audioLevel. PcmAudioData objects
 * for parts are created on demand and kept in a map behind a fair lock. The overlay PCM lives in a
 * ResettableLazy tied to the current overlay's source.
 */
package ly.img.android.pesdk.backend.decoder.sound

import audio.BufferMixer

import app.events.StateHandler
import app.events.StateHandlerAware

import android.util.Log

import editor.Part as VideoPart

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.utils.MixBufferCache
import ly.img.android.pesdk.utils.PcmAudioData
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ShortReader

/**
 * Audio source PCM control part
 */
open class AudioCompositionPCMData constructor(
    stateHandler: StateHandler,
    autoPreBuffer: Boolean = false
) : ShortReader, StateHandlerAware {
    override var stateHandler: StateHandler = stateHandler

    /**
     * Settings models are fetched once, on first use; reassigning stateHandler later does not
     * refresh them.
     */
    val videoCompositionSettings: VideoCompositionSettings by lazy {
        this.stateHandler.getStateModel(VideoCompositionSettings::class.java)
    }

    val audioOverlaySettings: AudioOverlaySettings by lazy {
        this.stateHandler.getStateModel(AudioOverlaySettings::class.java)
    }

    val trimSettings: TrimSettings by lazy {
        this.stateHandler.getStateModel(TrimSettings::class.java)
    }

    // Caches
    private val pcmCaches = HashMap<VideoPart, PcmAudioData>()
    /**
     * Holds cachesLock while creating, so concurrent callers never build two PcmAudioData objects
     * for one part.
     */
    private fun getPcm(part: VideoPart): PcmAudioData {
        return cachesLock.withLock {
            pcmCaches.getOrPut(part) {
                Log.i("audio", "create PCM fetch this ${part.audioSource.fetchMetadata().title}")
                PcmAudioData(part.audioSource)
            }
        }

    }

    /**
     * Sample index at which the part's local time zero falls on the global timeline.
     */
    private fun indexShiftOf(part: VideoPart, sampleRate: Int) =
        PcmAudioData.timeToIndex(part.toGlobalTime(0), sampleRate)

    private fun firstIndex(part: VideoPart, sampleRate: Int) =
        PcmAudioData.timeToIndex(part.startTime, sampleRate)

    private fun lastIndex(part: VideoPart, sampleRate: Int) =
        PcmAudioData.timeToIndex(part.duration, sampleRate)

    /**
     * Fair lock guarding pcmCaches in getPcm and clearUnusedPcmCache.
     */
    private val cachesLock = ReentrantLock(true)

    /**
     * Releases and drops every cached part PCM, whether in use or not; later reads rebuild them
     * through getPcm.
     */
    fun clearUnusedPcmCache() = cachesLock.withLock {
        pcmCaches.values.forEach(PcmAudioData::release)
        pcmCaches.clear()
    }

    val audioOverlay: AudioTrackAsset?
        get() = audioOverlaySettings.audioOverlay

    /**
     * Given a check that compares the held PCM's source with the current overlay's, a release
     * action, and a factory that yields null when no overlay is set.
     */
    private val audioOverlayPcm = ResettableLazy(
        { it?.audioSource != audioOverlay?.audioSource },
        { it?.release() },
        {
            audioOverlay?.audioSource?.let { audioSource ->
                PcmAudioData(audioSource, autoPreBuffer)
            }
        }
    )

    /**
     * Returns the lowest fill rate among the overlay and the parts not yet past their end, or 1.0
     * when none of them qualify.
     */
    open fun getBufferFillRate(index: Long, sampleIndex: Long, sampleRate: Int): Float {
        val videoCompositionSettings = videoCompositionSettings
        videoCompositionSettings.acquirePartListReadLock()
        try {
            val parts = videoCompositionSettings.parts
            val audioOffsetIndex = PcmAudioData.timeToIndex(sampleIndex, sampleRate)
            var fillRate = 1.0f
            for (part in parts) {
                val partIndex = audioOffsetIndex - indexShiftOf(part, sampleRate)
                val firstIndex = firstIndex(part, sampleRate)
                val lastIndex = lastIndex(part, sampleRate)
                // Parts whose local index has reached lastIndex are skipped; a part that has not
                // started yet is queried from its firstIndex.
                if (partIndex < lastIndex) {
                    fillRate = fillRate.coerceAtMost(
                        getPcm(part).bufferFillRate(
                            index, partIndex.coerceAtLeast(firstIndex), sampleRate
                        )
                    )
                }
            }
            val overlayOffsetIndex =
                PcmAudioData.timeToIndex(audioOverlaySettings.startInNanoseconds, sampleRate)
            // A negative overlay offset is clamped to 0, so an overlay that has not begun reports
            // from its start.
            audioOverlayPcm.value?.let {
                fillRate = fillRate.coerceAtMost(
                    it.bufferFillRate(index, (audioOffsetIndex - overlayOffsetIndex).coerceAtLeast(0L), sampleRate)
                )
            }

            return fillRate
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
    }

    /**
     * Scratch array that each source is read into before BufferMixer combines it with the output.
     */
    private var mixBufferCache = MixBufferCache<ShortArray>()
    override fun readData(
        buffer: ShortArray,
        index: Long,
        sampleRate: Int,
        channelCount: Int
    ): Long {
        val audioLevel = audioOverlaySettings.audioLevel
        val clampedStartTime = trimSettings.clampedStartTime
        val videoCompositionSettings = videoCompositionSettings
        videoCompositionSettings.acquirePartListReadLock()
        try {
            val parts = videoCompositionSettings.parts
            // An audioLevel of 1 or more plays only the overlay; below that, parts are mixed in
            // and the overlay is blended unless audioLevel is under -1.
            if (audioLevel < 1f) {
                // Reuse the cached mix buffer only while it matches the size of the output buffer
                val check = mixBufferCache.check
                check.isValid = mixBufferCache.value?.size == buffer.size
                val owner = check.owner
                var cache = owner.value
                // For example, a 2048-short output with a cached 1024-short array releases the old
                // array and allocates a new 2048-short one.
                if (cache == null || !check.isValid) {
                    if (cache != null) {
                        owner.onRelease(cache)
                    }
                    cache = ShortArray(buffer.size)
                    check.owner.value = cache
                }

                for (part in parts) {
                    val minIndex = firstIndex(part, sampleRate)
                    val maxIndex = lastIndex(part, sampleRate)
                    // For example, index 1000, shift 400 and minIndex 100 give 700, which is read
                    // only if it lies within 100..maxIndex.
                    val audioOffsetIndex = index - indexShiftOf(part, sampleRate) + minIndex
                    // A muted video keeps only the overlay's sound.
                    if (audioOffsetIndex in minIndex..maxIndex && !trimSettings.isMuted) {
                        getPcm(part).readData(cache, audioOffsetIndex, sampleRate, channelCount)
                        BufferMixer.add(buffer, cache)
                    }
                }

                if (audioLevel >= -1f) {
                    audioOverlayPcm.value?.let { audioOverlayPcm ->
                        val overlayOffsetIndex = index + PcmAudioData.timeToIndex(
                            audioOverlaySettings.startInNanoseconds - clampedStartTime,
                            sampleRate
                        )
                        audioOverlayPcm.readData(cache, overlayOffsetIndex, sampleRate, channelCount)
                        BufferMixer.mix(buffer, cache, audioLevel)
                    }
                }
            } else {
                // The overlay writes straight into the output buffer; parts are not read.
                audioOverlayPcm.value?.let { audioOverlayPcm ->
                    val overlayOffsetIndex = index + PcmAudioData.timeToIndex(
                        audioOverlaySettings.startInNanoseconds - clampedStartTime,
                        sampleRate
                    )
                    audioOverlayPcm.readData(buffer, overlayOffsetIndex, sampleRate, channelCount)
                }
            }
        } finally {
            // Released in finally so that a throwing read never leaves the part list locked.
            videoCompositionSettings.releasePartListReadLock()
        }

        // Advances by frames: 2048 shorts in 2 channels return index + 1024.
        return index + buffer.size / channelCount
    }

    override fun release() {
        mixBufferCache.release()
        audioOverlayPcm.reset()
        pcmCaches.values.forEach(PcmAudioData::release)
        pcmCaches.clear()
    }
}
