package gl

import java.util.Collections
import java.util.WeakHashMap

/**
 * An object that owns resources of the GL context on the render thread. When the context is lost
 * and made anew, [onRebound] is called; [releaseGlContext] frees the resources through [onRelease].
 */
abstract class BackgroundExecutor {

    init {
        synchronized(bound) { bound.add(this) }
    }

    open fun onRebound() {}

    open fun onRelease() {}

    fun releaseGlContext() {
        onRelease()
    }

    companion object {
        private val bound: MutableSet<BackgroundExecutor> = Collections.newSetFromMap(WeakHashMap())

        private fun all() = synchronized(bound) { bound.toList() }

        /** Called by the render thread after a new GL context has been made current. */
        @JvmStatic
        fun reboundAll() = all().forEach { it.onRebound() }

        /** Called by the render thread before its GL context goes away. */
        @JvmStatic
        fun releaseAll() = all().forEach { it.releaseGlContext() }
    }
}
