package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** This duration converted from one unit to another: 1500L.convert(MILLISECONDS, SECONDS) gives 1. */
fun Long.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)
