package editor

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One video of a composition: the span [startTime, duration] of its source, placed after the part
 * before it. Times are in nanoseconds; the composition ("global") time runs across all parts.
 */
interface Part {
    val source: VideoSource
    val audioSource: AudioSource

    /** Start of the span in source time. */
    var startTime: Long

    /** End of the span in source time; up to 0 the whole source is used. */
    var duration: Long

    /** Global time of the end of this part. */
    val end: Long
    val length: Long
    val sourceDuration: Long
    val previousPart: Part?
    val nextPart: Part?

    /** Global time of the start of this part. */
    val previousEndTime: Long
    val isModified: Boolean

    fun addListener(listener: PartListener)
    fun removeListener(listener: PartListener)
    fun setPrevious(videoPart: Part?)
    fun setNext(videoPart: Part?)
    fun toLocalTime(globalTime: Long, clamp: Boolean = false): Long
    fun toGlobalTime(localTime: Long): Long
    fun isLast(): Boolean
}
