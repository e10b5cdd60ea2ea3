/*
 * Routes state-change keys to a crop overlay layer. Three tables map event keys to handlers,
 * grouped by name as synchrony, main-thread and worker-thread. The show-state transformation goes
 * straight into updateTransform. An aspect change resets the handles, and a rotation change
 * invalidates the layer. The init call checks each key with hasChanged and repeats the same work,
 * but hands the aspect and rotation work to ThreadUtils.runOnMainThread as runnables.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformLayerCalls implements CallRegistry {


  public static final TreeMap synchronyCalls = new TreeMap();
  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallFunction) TransformLayerCalls::applyEditorShowState);
  }
  private static void applyEditorShowState(CallHandler callHandler, Object layer, boolean isFirst) {
    ((CropOverlayLayer) layer).updateTransform((EditorShowState) callHandler.getState(EditorShowState.class));
  }


  public static final TreeMap mainThreadCalls = new TreeMap();
  static {
    mainThreadCalls.put("TransformSettings.ASPECT", (CallFunction) TransformLayerCalls::applyAspect);
    mainThreadCalls.put("TransformSettings.ROTATION", (CallFunction) TransformLayerCalls::applyRotation);
  }
  private static void applyAspect(CallHandler callHandler, Object layer, boolean isFirst) {
    ((CropOverlayLayer) layer).resetHandles();
  }
  private static void applyRotation(CallHandler callHandler, Object layer, boolean isFirst) {
    ((CropOverlayLayer) layer).invalidateLayer();
  }


  /**
   * No worker-thread handlers are registered, so getWorkerThreadCalls returns this empty map.
   */
  public static final TreeMap workerThreadCalls = new TreeMap();


  public static CallFunction initCall = TransformLayerCalls::applyAll;
  /**
   * Any combination of the three keys can fire in one call. The transformation is applied on the
   * calling thread, while the aspect and rotation work is posted, matching the table each key sits
   * in.
   */
  private static void applyAll(CallHandler callHandler, Object target, boolean isFirst) {
    CropOverlayLayer layer = (CropOverlayLayer) target;
    if (callHandler.hasChanged("EditorShowState.TRANSFORMATION")) {
      applyEditorShowState(callHandler, layer, isFirst);
    }
    if (callHandler.hasChanged("TransformSettings.ASPECT")) {
      TransformAspectRunnable runnable = new TransformAspectRunnable(layer);
      ThreadUtils.runOnMainThread(runnable);
    }
    if (callHandler.hasChanged("TransformSettings.ROTATION")) {
      TransformRotationRunnable runnable = new TransformRotationRunnable(layer);
      ThreadUtils.runOnMainThread(runnable);
    }
  }

  @Override
  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @Override
  public CallFunction getInitCall() {
    return initCall;
  }
}
