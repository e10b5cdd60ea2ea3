package parcels

import android.os.Parcel
import java.lang.reflect.Modifier

/**
 * Writes and reads one setting's value; collections travel as lists and are rebuilt by the reader.
 */
object ParcelValues {
    fun writeValue(parcel: Parcel, value: Any?, type: Class<*>?) {
        parcel.writeValue(if (value is Collection<*> && value !is List<*>) ArrayList(value) else value)
    }

    fun readValue(parcel: Parcel, type: Class<*>?): Any? =
        parcel.readValue(type?.classLoader ?: ParcelValues::class.java.classLoader)

    /** A class that can be instantiated for the given type: the type itself, or a standard implementation. */
    val Class<*>.safeClass: Class<*>
        get() = when {
            !isInterface && !Modifier.isAbstract(modifiers) -> this
            Set::class.java.isAssignableFrom(this) -> LinkedHashSet::class.java
            Map::class.java.isAssignableFrom(this) -> HashMap::class.java
            else -> ArrayList::class.java
        }
}
