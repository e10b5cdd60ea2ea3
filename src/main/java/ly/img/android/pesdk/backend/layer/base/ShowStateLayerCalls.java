/*
 * Registers a single handler for ShowStateLayer: the EditorShowState.TRANSFORMATION key maps, in
 * the synchrony table, to updateTransform with the current EditorShowState. The main-thread and
 * worker-thread tables stay empty. The init call applies the same update only when that key has
 * changed.
 */
package ly.img.android.pesdk.backend.layer.base;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class ShowStateLayerCalls implements CallRegistry {


  public static final TreeMap synchronyCalls = new TreeMap();
  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallFunction) ShowStateLayerCalls::applyShowState);
  }
  private static void applyShowState(CallHandler callHandler, Object layer, boolean isFirst) {
    ((ShowStateLayer) layer).updateTransform((EditorShowState) callHandler.getState(EditorShowState.class));
  }


  public static final TreeMap mainThreadCalls = new TreeMap();

  public static final TreeMap workerThreadCalls = new TreeMap();


  public static CallFunction initCall = ShowStateLayerCalls::applyAll;
  /**
   * The update runs directly on the calling thread and is not posted as a runnable.
   */
  private static void applyAll(CallHandler callHandler, Object target, boolean isFirst) {
    ShowStateLayer layer = (ShowStateLayer) target;
    if (callHandler.hasChanged("EditorShowState.TRANSFORMATION")) {
      applyShowState(callHandler, layer, isFirst);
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
