/*
 * Holds the editor UI in a RelativeLayout that blocks all touch input to its children while it is
 * disabled. It registers with the StateHandler when attached to a window and unregisters when
 * detached. The two apply methods each take a ProgressState and set the enabled flag from one
 * field of it: one from the exporting flag, the other from the loading flag. Whichever of them
 * runs last decides whether input is blocked.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.ProgressState;

/**
 * This RelativeLayout locks all input to the UI while exporting or loading
 */
public class EditorRootView extends RelativeLayout {

    public EditorRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only the two-argument constructor forces the view enabled after delegating, so layouts
        // inflated through it start with input allowed.
        setEnabled(true);
    }

    public EditorRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyProcessingState(ProgressState progressState) {
        setEnabled(!progressState.isExporting());
    }

    public void applySavingState(ProgressState progressState) {
        setEnabled(!progressState.isLoading());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler.getInstance(getContext()).register(this);
        } catch (StateHandler.NoActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            StateHandler.getInstance(getContext()).unregister(this);
        } catch (StateHandler.NoActivityException e) {
            e.printStackTrace();
        }
        // Unregistering happens before the superclass detach, while the context is still usable to
        // look up the StateHandler.
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the touch is reported as consumed here, so it goes no further; otherwise
        // normal RelativeLayout handling decides.
        return !isEnabled() || super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while disabled takes every gesture away from the children before any of
        // them sees it.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}
