/*
 * Base RelativeLayout tied to the StateHandler of its context. The handler is resolved in the
 * constructor, and the view is registered with it only while attached to a window, with onAttach
 * before registration and onDetach after unregistration. Unlike the frame layout, a missing
 * activity makes construction fail.
 */
package ui.state;

import app.events.StateHandler;
import app.events.StateHandlerOwner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public abstract class StateRelativeLayout extends RelativeLayout
    implements StateHandlerOwner {

  /**
   * The screen density.
   */
  public float density;

  /**
   * A reference to the stateHandler from witch this class has been instanced.
   */
  @SuppressWarnings("WeakerAccess")
  public StateHandler stateHandler = null;


  public StateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Runs after the RelativeLayout constructor, once getContext is usable.
    stateHandler = getStateHandler();
    this.density = getResources().getDisplayMetrics().density;
  }


  public void onAttach(@NonNull StateHandler stateHandler) {

  }

  public void onDetach(@NonNull StateHandler stateHandler) {

  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.from(getContext());
        }
      } catch (StateHandler.NoActivityException e) {
        // Wrapped and thrown so that the view is never left without a handler.
        throw new RuntimeException(e);
      }
    }
    return stateHandler;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // onAttach must come before register, and unregister before onDetach.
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
