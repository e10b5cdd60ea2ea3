package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KProperty

/**
 * A lazy value that can be dropped and made again. [value] creates it on first use, and anew when
 * [isStale] finds the held one out of date (the old one goes to [onRelease]); [reset] releases it
 * so that the next read creates a fresh one. Also usable as a property delegate.
 */
class ResettableLazy<T>(
    private val isStale: ((T) -> Boolean)? = null,
    private val onRelease: ((T) -> Unit)? = null,
    private val initializer: () -> T
) {
    val lock = ReentrantLock()
    private var current: Any? = UNSET

    /** The held value, or null when none is made yet. */
    @Suppress("UNCHECKED_CAST")
    val valueOrNull: T?
        get() = lock.withLock { current.takeIf { it !== UNSET } as T? }

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = lock.withLock {
            val held = current
            if (held !== UNSET && isStale?.invoke(held as T) == true) {
                current = UNSET
                onRelease?.invoke(held)
            }
            if (current === UNSET) current = initializer()
            current as T
        }

    fun initialize() {
        value
    }

    /** Drops the held value, handing it to [release] (by default the onRelease given). */
    @Suppress("UNCHECKED_CAST")
    fun reset(release: ((T) -> Unit)? = onRelease) {
        val held = lock.withLock { current.also { current = UNSET } }
        if (held !== UNSET) release?.invoke(held as T)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    private companion object {
        val UNSET = Any()
    }
}
