/*
 * Base layer that follows the editor's image transformation and keeps a rectangle of its own size.
 * updateTransform copies the show state's matrix into lastTransform and requests a UI redraw.
 * Activation and deactivation also redraw, and a size change refreshes bounds.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import app.events.StateHandler;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.TouchTracker;

public abstract class ShowStateLayer extends LayerBase {

  public TransformMatrix lastTransform = TransformMatrix.permanent();

  public Rect bounds = new Rect();

  public ShowStateLayer(StateHandler stateHandler) {
    super(stateHandler);
    this.setWillDrawUi(true);
  }

  /**
   * The obtained matrix is copied and then recycled, so lastTransform keeps its own values rather
   * than referring to the recycled matrix.
   */
  public void updateTransform(EditorShowState show){
    TransformMatrix transform = show.obtainImageTransformation();
    lastTransform.set(transform);
    transform.recycle();
    postInvalidateUi();
  }

  public void requestRedraw() {
    postInvalidateUi();
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void onActivated() {
    super.onActivated();
    requestRedraw();
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    requestRedraw();
  }

  @Override
  public void onSizeChanged(int width, int height) {
    super.onSizeChanged(width, height);
    // Bounds always start at the origin, e.g. a 1080×720 view gives (0,0,1080,720).
    bounds.set(0,0, width, height);
  }

  @Override
  public void onMotionEvent(TouchTracker touchTracker) {
  }

}
