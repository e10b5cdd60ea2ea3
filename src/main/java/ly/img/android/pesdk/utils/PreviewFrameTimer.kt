package ly.img.android.pesdk.utils

import android.os.SystemClock

/**
 * The clock of the preview frames, in nanoseconds. While started it runs in real time from the time
 * it was last set; past the end of its range it starts over at the range start, so playback loops.
 * A range end up to its start leaves the range open at the end.
 */
class PreviewFrameTimer {
    private var rangeStart = 0L
    private var rangeEnd = -1L
    private var baseTime = 0L
    private var startedAt = -1L

    /** If the timer is running. */
    val isRunning: Boolean
        @Synchronized get() = startedAt >= 0

    /** The current time of the timer. */
    val time: Long
        @Synchronized get() {
            if (!isRunning) return baseTime
            val running = baseTime + (SystemClock.elapsedRealtimeNanos() - startedAt)
            return if (rangeEnd > rangeStart && running > rangeEnd) {
                rangeStart + (running - rangeStart) % (rangeEnd - rangeStart)
            } else running
        }

    /** Sets the range the time is kept in and moves the time into it. */
    @Synchronized
    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
        seekTo(time)
    }

    /** Moves the time, kept within the range; a running timer goes on from there. */
    @Synchronized
    fun seekTo(time: Long) {
        baseTime = if (rangeEnd > rangeStart) time.coerceIn(rangeStart, rangeEnd) else time.coerceAtLeast(rangeStart)
        if (isRunning) startedAt = SystemClock.elapsedRealtimeNanos()
    }

    @Synchronized
    fun start() {
        if (!isRunning) startedAt = SystemClock.elapsedRealtimeNanos()
    }

    /** Stops the timer at [atTime], by default where it is. */
    @Synchronized
    fun stop(atTime: Long = time) {
        startedAt = -1L
        seekTo(atTime)
    }
}
