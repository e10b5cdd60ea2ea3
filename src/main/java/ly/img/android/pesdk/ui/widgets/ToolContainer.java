package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.state.StateRelativeLayout;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The root view that wraps an tool.
 * There can be stacked multiple views on top of an other.
 */
public class ToolContainer extends StateRelativeLayout {
  public ToolContainer(Context context, AttributeSet attrs) {
    this(context, attrs, -1); // No default style
  }

  public ToolContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Only the last child gets the event; with no children getChildAt(-1) returns null and false is
   * returned.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the topmost tool receives the touch
    View lastChild = getChildAt(getChildCount() - 1);
    return lastChild != null && lastChild.onTouchEvent(event);
  }

  /**
   * Walks the tool stack in order and attaches only panels not yet attached, so repeated calls
   * skip those already attached.
   */
  public void attachTools(UiStateMenu stateMenu) {
    for (UiStateMenu.ToolEntry tool : stateMenu.getToolStack()) {
      AbstractToolPanel toolPanel = tool.getToolPanel();

      if (!toolPanel.isAttached()) {
        toolPanel.attach(this);
      }
    }
  }
}
