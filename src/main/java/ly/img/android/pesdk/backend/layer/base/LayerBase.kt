/*
 * Common base for editor layers. It tracks enabled and attached state and ties attachment to
 * registration with the state handler. onAttached and onDetached return true only on the call that
 * changes state, and they run the UI hook and the registration in mirrored order. Drawing, sizing
 * and UI hooks default to no-ops.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import androidx.annotation.Keep
import app.events.StateHandler
import app.events.StateHandlerAware
import app.license.AppContextProvider
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ui.canvas.LayerContract

abstract class LayerBase @Keep constructor(
    override var stateHandler: StateHandler
): LayerContract, LayerEventListener, StateHandlerAware {

    /**
     * Resolved on first access, so the state handler only has to supply the model by then, not at
     * construction.
     */
    val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    @JvmField
    protected var uiDensity: Float =
        AppContextProvider.getAppResource().displayMetrics.density

    @JvmField
    protected var isEnabled = false
    @JvmField
    protected var isAttached = false

    override var willDrawUi = false

    override fun onActivated() {
        isEnabled = true
    }

    override fun onDeactivated() {
        isEnabled = false
    }

    override fun onAttached(): Boolean {
        return if (!isAttached) {
            // The flag is set before the hook runs, so a repeated onAttached made from inside the
            // hook returns false.
            isAttached = true
            onAttachedToUI(stateHandler)
            stateHandler.register(this)
            true
        } else false
    }

    override fun onDetached(): Boolean {
        return if (isAttached) {
            isAttached = false
            // Unregisters before the detach hook, the reverse of the attach order.
            stateHandler.unregister(this)
            onDetachedFromUI(stateHandler)
            true
        } else false
    }

    @Keep
    open fun onAttachedToUI(stateHandler: StateHandler) {
    }

    @Keep
    open fun onDetachedFromUI(stateHandler: StateHandler) {
    }

    override fun onDrawUI(canvas: Canvas) {
    }

    override fun onSizeChanged(width: Int, height: Int) {

    }

    fun postInvalidateUi(){
        showState.invalidateUi()
    }

}
