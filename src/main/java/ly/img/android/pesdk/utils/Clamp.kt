package ly.img.android.pesdk.utils

/** This value held within [min] and [max], as [ClampUtils.clamp]. */
fun Float.clamp(min: Float, max: Float): Float = ClampUtils.clamp(this, min, max)

fun Int.clampInt(min: Int, max: Int): Int = ClampUtils.clamp(this, min, max)
