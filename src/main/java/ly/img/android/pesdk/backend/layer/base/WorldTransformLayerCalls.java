/*
 * Connects EditorShowState.TRANSFORMATION changes to GlLayerBase.onWorldTransformationChanged. The
 * handler sits in the main-thread table, while the synchrony and worker tables are empty. The init
 * call does not call the layer directly; it posts a WorldTransformRunnable through
 * ThreadUtils.runOnMainThread when the key has changed.
 */
package ly.img.android.pesdk.backend.layer.base;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class WorldTransformLayerCalls implements CallRegistry {


  public static final TreeMap synchronyCalls = new TreeMap();

  public static final TreeMap mainThreadCalls = new TreeMap();
  static {
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallFunction) WorldTransformLayerCalls::applyWorldTransform);
  }
  private static void applyWorldTransform(CallHandler callHandler, Object layer, boolean isFirst) {
    ((GlLayerBase) layer).onWorldTransformationChanged((EditorShowState) callHandler.getState(EditorShowState.class));
  }


  public static final TreeMap workerThreadCalls = new TreeMap();


  public static CallFunction initCall = WorldTransformLayerCalls::applyAll;
  /**
   * The runnable keeps the call handler rather than the state, so the EditorShowState is read when
   * the task runs, not when it is posted.
   */
  private static void applyAll(CallHandler callHandler, Object target, boolean isFirst) {
    GlLayerBase layer = (GlLayerBase) target;
    if (callHandler.hasChanged("EditorShowState.TRANSFORMATION")) {
      WorldTransformRunnable runnable = new WorldTransformRunnable(layer, callHandler);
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
