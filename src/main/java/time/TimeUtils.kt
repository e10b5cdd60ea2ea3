/*
 * Converts seconds to nanoseconds, rounding to the nearest whole nanosecond.
 */
package time

import kotlin.math.roundToLong

object TimeUtils {
    /** Seconds to nanoseconds: 1.5 gives 1 500 000 000. */
    @JvmStatic
    fun toNanos(seconds: Double): Long = (seconds * 1_000_000_000.0).roundToLong()
}
