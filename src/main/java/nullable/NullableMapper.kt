package nullable

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads a value that needs an optional module; null where the module's classes are missing.
 */
object NullableMapper {
    @JvmStatic
    fun <T> getOrNull(block: () -> T): T? = try {
        block()
    } catch (e: NoClassDefFoundError) {
        null
    }

    /** A nullable property that holds its value weakly, so the holder keeps no owner alive. */
    fun <T> delegate(): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
        private var reference: WeakReference<T>? = null
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference?.get()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            reference = value?.let { WeakReference(it) }
        }
    }
}
