package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/** Durations as clock text: "1:05", "1:02:03", and tenths where there are any ("0:02.5"). */
object TimeFormatter {
    @JvmStatic
    fun format(duration: Long, unit: TimeUnit): String {
        val tenths = unit.toMillis(duration) / 100
        val seconds = tenths / 10
        val clock = if (seconds >= 3600) {
            String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
        }
        return if (tenths % 10 != 0L) "$clock.${tenths % 10}" else clock
    }
}
