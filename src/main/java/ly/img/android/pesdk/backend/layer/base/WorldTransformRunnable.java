/*
 * A queued task holding a GL layer and a call handler. When run, it fetches the EditorShowState
 * from the handler and passes it to the layer's world-transformation callback, so it uses the
 * state current at run time.
 */
package ly.img.android.pesdk.backend.layer.base;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class WorldTransformRunnable extends ThreadUtils.ThreadTask {

  public final GlLayerBase layer;
  public final CallHandler callHandler;

  public WorldTransformRunnable(GlLayerBase layer,
                                CallHandler callHandler) {
    this.layer = layer;
    this.callHandler = callHandler;
  }

  @Override
  public void run() {
    layer.onWorldTransformationChanged((EditorShowState) callHandler.getState(EditorShowState.class));
  }
}
