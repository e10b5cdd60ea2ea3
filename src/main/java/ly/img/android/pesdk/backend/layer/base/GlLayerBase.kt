/*
 * Adds GL-oriented defaults and a throttled redraw to LayerBase. render() marks the layer busy,
 * asks the show state to render, and posts a main-thread task that clears the busy flag. Any
 * render() calls that arrive while busy are folded into a single follow-up render when that task
 * runs. SetupInit instances add themselves to setupBlocks when constructed, and subclasses run
 * them in their draw paths before glSetup. Touch handling is disabled, and the layer reports
 * itself as selectable.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import app.events.StateHandler
import app.license.AppContextProvider
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import geometry.TransformMatrix

abstract class GlLayerBase(
    stateHandler: StateHandler
): LayerBase(stateHandler) {

    // Resolved once, on first access.
    val isHeadlessRenderer: Boolean by lazy { showState.getStage() == null }

    var imageToScreenUITransformation: TransformMatrix =
        showState.obtainImageTransformation()

    open fun onWorldTransformationChanged(showState: EditorShowState) {
        // Copies into the existing matrix rather than replacing it, so every holder of
        // imageToScreenUITransformation sees the change. The temporary matrix is recycled
        // afterwards.
        val transformation = showState.obtainImageTransformation()
        imageToScreenUITransformation.set(transformation)
        transformation.recycle()
    }

    val resources: Resources
        get() = AppContextProvider.getAppResource()

    abstract fun glSetup(): Boolean
    override fun onMotionEvent(event: TouchTracker) {
    }

    override fun doRespondOnClick(event: TouchTracker): Boolean {
        return false
    }

    override fun isSelectable(): Boolean {
        return true
    }

    val setupBlocks = mutableListOf<SetupInit<*>>()

    /**
     * Holds a value created by [initializer] when the layer runs its GL setup blocks.
     */
    inner class SetupInit<T : Any>(var initializer: () -> T) {
        // Starts as the Uninitialized marker and is replaced each time initialize() runs the
        // initializer.
        private var value: Any? = Uninitialized

        init {
            // Registration happens at construction, so a SetupInit must be created before the draw
            // path iterates setupBlocks, or it is never initialized.
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun get() = value as T


        operator fun getValue(thisRef: Any?, property: KProperty<*>) = get()

        fun initialize() {
            value = initializer()
        }

        override fun toString() = get().toString()
    }

    @Volatile
    private var renderIdle = true

    @Volatile
    private var hasBusyRedrawRequest = false

    private val postIdle = object : ThreadUtils.ThreadTask() {
        override fun run() {
            // Cleared on the main thread after the posted task runs, which reopens render() for
            // the next immediate request.
            renderIdle = true
            if (hasBusyRedrawRequest) {
                hasBusyRedrawRequest = false
                render()
            }
        }
    }

    open fun render() {
        if (renderIdle) {
            renderIdle = false
            if (willDrawUi) {
                postInvalidateUi()
            }

            showState.requestRender()
            ThreadUtils.runOnMainThread(postIdle)
        } else {
            // Several calls made while busy collapse into this single flag, so postIdle issues at
            // most one extra render for them.
            hasBusyRedrawRequest = true
        }
    }

    /**
     * Marker stored in a [SetupInit] until its initializer has run.
     */
    object Uninitialized
}
