package ui.state

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.events.StateHandler
import app.events.StateHandlerOwner

/**
 * Recycler view that registers with the StateHandler while it is attached to a window.
 */
abstract class StateRecyclerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
  RecyclerView(
    context!!, attrs, defStyleAttr
  ), StateHandlerOwner {
  final override val stateHandler: StateHandler

  // This is the density that is used by drawing elements to determine the size of the ui elements.
  // The value usually has to be applied like `val scaledToUiElements = value * uiDensity`
  var uiDensity: Float
    protected set

  /**
   * This is called if the view is attached to it's state and the
   * [StateHandler] was attach action was successful.
   * It is also called on the [.onAttachedToWindow] if the state was attached.
   */
  protected open fun onStateAttached(stateHandler: StateHandler) {
    // Implement in subclasses if needed.
  }

  /**
   * This is called if the view is detached to it's state and the
   * [StateHandler] was detach action was successful.
   * It is also called on the [.onDetachedFromWindow] if the state was detached.
   */
  protected open fun onStateDetached(stateHandler: StateHandler) {
    // Implement in subclasses if needed.
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The subclass hook runs before registration. On detach the view unregisters first and then
    // calls the hook.
    onStateAttached(stateHandler)
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler.unregister(this)
    onStateDetached(stateHandler)
  }

  init {
    uiDensity = getResources().getDisplayMetrics().density
    // Edit mode gets a standalone handler. Otherwise it is looked up from the context, and any
    // failure is not caught here.
    stateHandler = if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)
  }
}
