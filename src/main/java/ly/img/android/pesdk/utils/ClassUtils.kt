package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

object ClassUtils {
    /**
     * The classes named in [items] that are present in this build and extend [type], in order.
     * An item is a class name, a class, or an array or collection of such items.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(items: Array<*>, type: Class<T>): Array<Class<out T>> {
        val found = ArrayList<Class<out T>>()
        fun load(item: Any?) {
            when (item) {
                is Array<*> -> item.forEach(::load)
                is Iterable<*> -> item.forEach(::load)
                is Class<*> -> if (type.isAssignableFrom(item)) found.add(item.asSubclass(type))
                is String -> try {
                    load(Class.forName(item))
                } catch (e: ClassNotFoundException) {
                    // not part of this build
                }
            }
        }
        load(items)
        return found.toTypedArray()
    }

    /** The colour resource [res] under [theme] (or none). */
    @JvmStatic
    fun getColor(context: Context, res: Int, theme: Resources.Theme?): Int = ResourcesCompat.getColor(context.resources, res, theme)
}
