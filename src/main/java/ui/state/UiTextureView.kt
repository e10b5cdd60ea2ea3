package ui.state

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import app.events.StateHandler
import app.events.StateHandlerOwner
import render.RenderLoop
import threads.RenderThread
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This is a subclass of [TextureView] that is connected to the [StateHandler] and is lifecycle aware
 *
 *
 */
abstract class UiTextureView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
  TextureView(context, attrs, defStyleAttr), StateHandlerOwner {
  companion object

  var isAttached = false

  private object Uninitialized

  /* The SetupInit class used for the setup delegates. */
  protected inner class SetupInit<T>(private val initializer: () -> T?) {
    private var value: Any? = Uninitialized
    fun requireValue(): T {
      // This throws only when the initializer returned null. Before initialize() runs, value still
      // holds the Uninitialized marker.
      return value as T ?: throw NullPointerException("null cannot be cast to non-null type T of ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView.SetupInit")
    }
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return requireValue()
    }
    fun initialize() {
      value = initializer()
    }
    override fun toString(): String {
      return requireValue().toString()
    }

    init {
      // Each instance registers itself so that drawFrame can rerun every setup. It must be
      // constructed after this class's init block has created setups.
      setups.add(this)
    }
  }

  // This is the density that is used by drawing elements to determine the size of the ui elements.
  // The value usually has to be applied like `val scaledToUiElements = value * uiDensity`
  var uiDensity: Float
    protected set
  private var renderThread: RenderThread? = null
  private fun getThread(): RenderThread {
    val t = renderThread
    // A missing or dead thread is replaced, and the setups and the pending draw must then run
    // again on the new thread.
    val candidate = if (t == null || !t.isAlive) null else t
    return if (candidate == null) {
      // A new thread needs the setup to run again
      this.setupPending = true
      this.pendingDraw = true
      val newThread = ThreadUtils.getRenderThread()
      renderThread = newThread
      newThread
    } else candidate
  }
  private var pendingDraw: Boolean
  private var setupPending: Boolean
  private val setups: MutableList<SetupInit<*>>
  protected var showState: EditorShowState

  final override val stateHandler: StateHandler

  private val renderLoop: RenderLoop
  private val renderTask: Runnable
  private val renderRequested = AtomicBoolean(false)
  private val redrawRequested = AtomicBoolean(false)

  /* This method is called when all stuff has to be released. */
  protected fun finalize() {
    renderLoop.setView(null as UiTextureView?)
  }

  /**
   * This is called if the view is attached to it's state and the
   * [StateHandler] was attach action was successful.
   * It is also called on the [.onAttachedToWindow] if the state was attached.
   */
  protected open fun onStateAttached(stateHandler: StateHandler) {
    requestRender()
  }

  /**
   * This is called if the view is detached to it's state and the
   * [StateHandler] was detach action was successful.
   * It is also called on the [.onDetachedFromWindow] if the state was detached.
   */
  protected open fun onStateDetached(stateHandler: StateHandler) {
    // Implement in subclasses if needed.
  }

  protected abstract fun isRenderComplete(): Boolean
  private fun runRenderStep() {
    // The flag is cleared before drawing, so a request made during this frame queues a new task.
    if (renderRequested.compareAndSet(true, false)) {
      if (renderLoop.prepare()) {
        if (drawFrame()) {
          onRender()
          renderLoop.swap()
          renderLoop.finish()
          if (redrawRequested.compareAndSet(true, false)) {
            requestRender()
          }
        } else  {
          // Setup is not complete yet, so the view keeps polling until isRenderComplete() returns
          // true.
          requestRender()
        }
      } else if (isAttached) {
        requestRender()
      }
    }
  }

  private fun drawFrame(): Boolean {
    // While a draw is pending, frames are skipped until isRenderComplete() reports true.
    var draw = !pendingDraw
    if (pendingDraw) {
      if (setupPending) {
        setupPending = false
        setups.forEach { obj -> obj.initialize() }
      }
      draw = isRenderComplete()
      pendingDraw = !draw
    }
    return draw
  }

  protected abstract fun onRender()

  fun requestReset() {
    post {
      // Both flags are cleared on the UI thread, so the next request always queues a fresh task.
      renderRequested.set(false)
      redrawRequested.set(false)
      requestRender()
    }
  }

  fun requestRender() {
    if (renderRequested.compareAndSet(false, true)) {
      getThread().queueEvent(renderTask)
    } else {
      // A task is already queued, so only one extra frame is marked. It is requested after the
      // current frame finishes.
      redrawRequested.set(true)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    onStateAttached(stateHandler)
    isAttached = true
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    isAttached = false
    stateHandler.unregister(this)
    // The release is queued on the render thread, after the tasks that are already waiting.
    getThread().queueEvent {
      renderLoop.release()
      Unit
    }
    onStateDetached(stateHandler)
  }

  init {
    // Edit mode gets its own handler. Otherwise the context must supply one, or construction
    // fails.
    stateHandler = if (isInEditMode) StateHandler(context) else try {
      StateHandler.findInViewContext(context)
    } catch (e: StateHandler.NoActivityException) {
      throw RuntimeException("This view need a BaseActivity")
    }
    uiDensity = resources.displayMetrics.density
    setups = ArrayList()
    showState = stateHandler.getStateModel<EditorShowState>(EditorShowState::class.java)
    // Both flags start true, so the first frame runs every setup.
    pendingDraw = true
    setupPending = true
    renderLoop = RenderLoop().also { it.setView(this) }
    renderTask = Runnable { runRenderStep() }
  }
}
