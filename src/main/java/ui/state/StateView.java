/*
 * Base View tied to the StateHandler of its context. It tolerates a missing handler: a failed
 * lookup is logged, and attach and detach then skip registration. The attached flag follows the
 * window state whether or not a handler exists. getStateHandler is final, so subclasses cannot
 * change how the handler is found.
 */
package ui.state;

import app.events.StateHandler;
import app.events.StateHandlerOwner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public abstract class StateView extends View implements StateHandlerOwner {

  /** The screen density. */
  public float density;

  /**
   * A reference to the stateHandler from witch this class has been instanced.
   */
  @SuppressWarnings("WeakerAccess")
  public StateHandler stateHandler;

  public boolean attached;


  public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Passes 0 as defStyleRes, so no default style resource is applied.
    this(context, attrs, defStyleAttr, 0);
  }

  public StateView(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
    super(context, attrs, defStyleAttrs, defStyleRes);
    attached = false;
    stateHandler = null;
    stateHandler = this.getStateHandler();


    // The density is read after the handler lookup; it is unaffected by whether that lookup
    // succeeds.
    this.density = this.getResources().getDisplayMetrics().density;
  }

  public void onAttach(@NonNull StateHandler stateHandler) {

  }

  public void onDetach(@NonNull StateHandler stateHandler) {

  }

  @Override
  public final StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        // Layout editor previews get a fresh handler because they have no activity.
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.from(getContext());
        }
      } catch (StateHandler.NoActivityException e) {
        // Without an activity the handler stays null and the view is never registered with a
        // handler.
        e.printStackTrace();
      }
    }
    return stateHandler;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Set before the handler check, so attached reflects the window state even without a handler.
    attached = true;
    if (stateHandler != null) {
      onAttach(stateHandler);
      stateHandler.register(this);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    attached = false;
    if (stateHandler != null) {
      // Unregisters before onDetach, mirroring the attach order.
      stateHandler.unregister(this);
      onDetach(stateHandler);
    }
  }

}
