package threads

import gl.BackgroundExecutor
import java.util.concurrent.LinkedBlockingQueue

/**
 * The thread that owns the GL context ([EglCore]) and runs every GL call: queued events run one
 * after the other until [quit]. [isLowPriority] marks a background (export) renderer.
 */
open class RenderThread @JvmOverloads constructor(
    val isLowPriority: Boolean = false,
    name: String = "RenderThread"
) : GlThread(name) {

    private val events = LinkedBlockingQueue<Runnable>()
    @Volatile
    private var running = true
    var eglCore: EglCore? = null
        private set

    /** Runs [event] on this thread with its GL context current. */
    fun queueEvent(event: Runnable) {
        events.put(event)
    }

    fun queueEvent(event: () -> Unit) = queueEvent(Runnable(event))

    fun quit() = queueEvent { running = false }

    override fun run() {
        if (isLowPriority) priority = MIN_PRIORITY
        val core = EglCore().also { eglCore = it }
        core.makeCurrent()
        BackgroundExecutor.reboundAll()
        try {
            while (running) events.take().run()
        } finally {
            BackgroundExecutor.releaseAll()
            core.release()
            eglCore = null
        }
    }

    companion object {
        /** The render thread that runs the calling code, if any. */
        @JvmStatic
        val current: RenderThread?
            get() = Thread.currentThread() as? RenderThread
    }
}
