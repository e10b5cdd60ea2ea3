package gl

import java.util.Collections
import java.util.WeakHashMap
import threads.RenderThread

/**
 * An object that owns resources of the GL context on the render thread. When the context is lost
 * and made anew, [onRebound] is called; [releaseGlContext] frees the resources through [onRelease].
 * A render thread rebinds and releases only its own objects and those made off a render thread.
 */
abstract class BackgroundExecutor {

    /** The render thread whose GL context holds this object's resources; null when made off one. */
    protected val owner: RenderThread? = RenderThread.current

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

        /** The objects of the calling render thread's context, and those made off any render thread. */
        private fun ofCallingThread() = synchronized(bound) { bound.filter { it.owner == null || it.owner === Thread.currentThread() } }

        /** Called by the render thread after a new GL context has been made current. */
        @JvmStatic
        fun reboundAll() = ofCallingThread().forEach { it.onRebound() }

        /** Called by the render thread before its GL context goes away. */
        @JvmStatic
        fun releaseAll() = ofCallingThread().forEach { it.releaseGlContext() }
    }
}
