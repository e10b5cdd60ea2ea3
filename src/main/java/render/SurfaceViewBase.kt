package render

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceView
import app.events.StateHandler
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.state.EditorShowState
import threads.RenderThread

/**
 * A surface view that renders with GL on a render thread of its own: once [setupRoxOperator]
 * succeeds, each refresh runs [setupGlState] (which draws the frame) on its surface. It is the
 * show state's stage while attached; with [allowBackgroundRender] it keeps rendering (the export)
 * until that is cleared, also without a window.
 */
abstract class SurfaceViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    val stateHandler: StateHandler by lazy {
        if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)
    }
    val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    var uiDensity = 1f

    open var allowBackgroundRender = false

    @Volatile
    private var attached = false
    private var paused = false
    private var renderThread: RenderThread? = null
    private var rendererReady = false
    private var windowSurface: Surface? = null
    private val renderQueued = AtomicBoolean(false)

    /** Builds the render chain; false while it can't be built yet. */
    abstract fun setupRoxOperator(): Boolean

    /** Sets the GL state and draws the frame. */
    abstract fun setupGlState()

    /** Lets the stage render the export in the background (see [allowBackgroundRender]). */
    open fun enableBackgroundRender() {
        allowBackgroundRender = true
        refresh(true)
    }

    fun isAttached() = attached

    open fun onAttachedToUI(stateHandler: StateHandler) {}

    open fun onDetachedFromUI(stateHandler: StateHandler) {}

    /** Renders a frame when attached or rendering in the background. */
    open fun updateEnabledState(enabled: Boolean) {
        refresh(enabled)
    }

    /** Queues a frame; [force] queues one even while another is pending. */
    @JvmOverloads
    fun refresh(force: Boolean = false) {
        if ((!attached || paused) && !allowBackgroundRender) return
        if (renderQueued.compareAndSet(false, true) || force) queueEvent { renderOnThread() }
    }

    fun postRefresh() {
        post { refresh() }
    }

    /** Runs [event] on the render thread with the GL context current. */
    fun queueEvent(event: Runnable) {
        val thread = synchronized(this) {
            renderThread ?: RenderThread(name = "StageRenderThread").also {
                renderThread = it
                it.start()
            }
        }
        thread.queueEvent(event)
    }

    fun queueEvent(event: () -> Unit) = queueEvent(Runnable(event))

    fun setFrameRate(frameRate: Float) {
        val surface = holder.surface
        if (surface.isValid && android.os.Build.VERSION.SDK_INT >= 30) {
            surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
        }
    }

    open fun pause() {
        paused = true
    }

    open fun resume() {
        paused = false
        refresh(true)
    }

    private fun renderOnThread() {
        renderQueued.set(false)
        val core = RenderThread.current?.eglCore ?: return
        val surface: Surface? = holder.surface
        if (surface != null && surface.isValid && windowSurface !== surface) {
            core.setWindow(surface)
            windowSurface = surface
        }
        if (!rendererReady) rendererReady = setupRoxOperator()
        if (rendererReady) {
            setupGlState()
            if (windowSurface != null) core.swapBuffers()
        } else if (attached) {
            // The chain can't be built before the image has its place on the stage: ask again.
            post { refresh() }
        }
        // Background rendering goes on frame by frame until the stage clears the flag.
        if (allowBackgroundRender) refresh()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        showState.setStageBounds(0, 0, w, h)
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        showState.setStage(this)
        stateHandler.register(this)
        onAttachedToUI(stateHandler)
        refresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        stateHandler.unregister(this)
        onDetachedFromUI(stateHandler)
        if (showState.getStage() === this) showState.setStage(null)
        rendererReady = false
        if (!allowBackgroundRender) synchronized(this) {
            renderThread?.quit()
            renderThread = null
            windowSurface = null
        }
    }
}
