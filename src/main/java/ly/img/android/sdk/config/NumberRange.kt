package ly.img.android.sdk.config

/** The range a configured number is meant to lie in. */
@Retention(AnnotationRetention.BINARY)
annotation class NumberRange(val from: Double, val to: Double)
