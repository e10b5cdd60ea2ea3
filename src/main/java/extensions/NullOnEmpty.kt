package extensions

import kotlin.reflect.KMutableProperty0

/**
 * Keeps a value fetched late (e.g. from a media file's metadata) in the property that caches it
 * and returns it; an empty text counts as no value and is kept as null.
 */
fun String?.nullOnEmpty(cache: KMutableProperty0<String?>): String? = takeUnless { it.isNullOrEmpty() }.also { cache.set(it) }

fun <T> T.nullOnEmpty(cache: KMutableProperty0<T>): T = also { cache.set(it) }
