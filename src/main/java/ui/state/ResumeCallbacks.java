/*
 * Registers for UiTextureView a synchronous handler on EditorShowState.RESUME that calls
 * requestReset, plus an init call that does the same if the call handler already contains that
 * event. The main-thread and worker-thread maps stay empty. These maps and the init call are
 * static, so every instance shares them, and both callbacks cast the layer object to
 * UiTextureView.
 */
package ui.state;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

public class ResumeCallbacks implements CallRegistry {


  @Override
  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public CallRegistry.CallFunction getInitCall() {
    return initCall;
  }

  @Override
  public Map getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }


  public static final TreeMap synchronyCalls = new TreeMap();

  static {
    synchronyCalls.put(
        "EditorShowState.RESUME",
        (CallRegistry.CallFunction) (call, layer, isMainThread) -> {
      runResume(call, layer, isMainThread);
    });
  }

  private static void runResume(
      CallHandler call,
      Object obj,
      boolean isMainThread) {
    ((UiTextureView) obj).requestReset();
  }

  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();
  /**
   * At init, the reset is replayed only when RESUME is already present in the call handler.
   */
  public static CallRegistry.CallFunction initCall = (call, layer, isMainThread) -> {
    runResumeIfSet(call, layer, isMainThread);
  };

  private static void runResumeIfSet(
      CallHandler call,
      Object obj,
      boolean isMainThread) {
    UiTextureView obj2 = (UiTextureView) obj;
    if (call.contains("EditorShowState.RESUME")) {
      obj2.requestReset();
    }
  }


}
