/*
 * A queued task that, when run, invalidates its crop overlay layer so it redraws.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformRotationRunnable extends ThreadUtils.ThreadTask {

  public final CropOverlayLayer layer;

  public TransformRotationRunnable(CropOverlayLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    layer.invalidateLayer();
  }
}
