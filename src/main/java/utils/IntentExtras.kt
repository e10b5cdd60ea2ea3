package utils

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Typed access to an intent's extras: Parcelable types travel as parcelables, all others as
 * Serializable. Setting null removes the extra.
 */
object IntentExtras {
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    operator fun <T : Any> get(intent: Intent, key: String, type: KClass<T>): T? =
        if (Parcelable::class.java.isAssignableFrom(type.java)) intent.getParcelableExtra<Parcelable>(key) as T?
        else intent.getSerializableExtra(key) as T?

    operator fun <T : Any> set(intent: Intent, key: String, type: KClass<T>, value: T?) {
        when (value) {
            null -> intent.removeExtra(key)
            is Parcelable -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value as Serializable)
        }
    }
}
