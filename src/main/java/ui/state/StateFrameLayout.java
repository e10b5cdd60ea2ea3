/*
 * Base FrameLayout tied to the StateHandler of its context. The handler is resolved while fields
 * are initialised, and the constructor caches the screen density and the EditorShowState. The view
 * is registered with the handler while it is attached to a window. Subclasses override onAttach,
 * which runs before registration, and onDetach, which runs after unregistration.
 */
package ui.state;

import app.events.StateHandler;
import app.events.StateHandlerOwner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public abstract class StateFrameLayout extends FrameLayout implements StateHandlerOwner {

  /**
   * The screen density.
   */
  public float density = 1f;

  /**
   * A reference to the stateHandler from witch this class has been instanced.
   */
  @SuppressWarnings("WeakerAccess")
  public StateHandler stateHandler = getStateHandler();

  /**
   * Instanced cached variable for generic variables in EditorShowState.
   */
  public EditorShowState editorShowState;


  public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.density = getResources().getDisplayMetrics().density;
    // Depends on the field initialiser having found a handler before this line runs.
    this.editorShowState = stateHandler.getState(EditorShowState.class);
  }


  public void onAttach(@NonNull StateHandler stateHandler) {

  }

  public void onDetach(@NonNull StateHandler stateHandler) {

  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      // Layout editor previews have no activity, so a fresh handler is built from the context.
      if (isInEditMode()) {
        stateHandler = new StateHandler(getContext());
      } else {
        try {
          stateHandler = StateHandler.from(getContext());
        } catch (StateHandler.NoActivityException e) {
          // On failure the handler stays null, and the next call tries the lookup again.
          e.printStackTrace();
        }
      }
    }
    return stateHandler;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // onAttach runs before register and onDetach after unregister, so the subclass hooks surround
    // the registration.
    onAttach(stateHandler);
    stateHandler.register(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    stateHandler.unregister(this);
    onDetach(stateHandler);
  }
}
