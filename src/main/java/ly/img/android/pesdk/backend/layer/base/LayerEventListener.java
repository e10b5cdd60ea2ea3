/*
 * Callbacks a drawing layer receives from its settings entry: touch input, image rect and size,
 * activation, selection and click checks, and attach and detach.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.TouchTracker;

public interface LayerEventListener {

  void onMotionEvent(TouchTracker touchTracker);

  boolean isRelativeToCrop();

  void setImageRect(Rect imageRect);

  void onActivated();

  void onDeactivated();

  void onSizeChanged(int width, int height);

  boolean isSelectable();

  boolean doRespondOnClick(TouchTracker touchTracker);

  boolean onAttached();

  boolean onDetached();
}
