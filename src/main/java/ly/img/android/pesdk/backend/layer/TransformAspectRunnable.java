/*
 * A queued task that, when run, makes its crop overlay layer reset its handles.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformAspectRunnable extends ThreadUtils.ThreadTask {

  public final CropOverlayLayer layer;

  public TransformAspectRunnable(CropOverlayLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    layer.resetHandles();
  }
}
