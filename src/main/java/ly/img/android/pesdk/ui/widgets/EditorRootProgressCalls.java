/*
 * Binds four ProgressState events to an EditorRootView given as renderBridge, all of them in the
 * main-thread table. Export start and finish call applyProcessingState, and loading start and
 * finish call applySavingState, each with the current ProgressState model fetched from the
 * handler. The init call tests the handler for the same events and posts an EditorRootExportTask
 * or EditorRootLoadingTask through ThreadUtils.runOnMainThread; these tasks make the same view
 * calls as the direct handlers.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorRootProgressCalls implements CallRegistry {

  /**
   * The synchronous and worker-thread tables stay empty; only mainThreadCalls is filled in the
   * static block.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onExportFinished(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("ProgressState.EXPORT_START", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onExportStarted(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("ProgressState.LOADING_FINISH", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onLoadingFinished(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("ProgressState.LOADING_START", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onLoadingStarted(callHandler, renderBridge, dispose)
    );
  }

  /**
   * Start and finish pass identical arguments, so the view receives only the ProgressState and not
   * which event fired.
   */
  private static void onExportFinished(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((EditorRootView) renderBridge).applyProcessingState(
          (ProgressState) callHandler.getStateModel(ProgressState.class)
      );
  }

  private static void onExportStarted(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((EditorRootView) renderBridge).applyProcessingState(
          (ProgressState) callHandler.getStateModel(ProgressState.class)
      );
  }

  private static void onLoadingFinished(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((EditorRootView) renderBridge).applySavingState(
          (ProgressState) callHandler.getStateModel(ProgressState.class)
      );
  }

  private static void onLoadingStarted(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((EditorRootView) renderBridge).applySavingState(
          (ProgressState) callHandler.getStateModel(ProgressState.class)
      );
  }

  /**
   * The two checks are independent, so a handler carrying both an export event and a loading event
   * posts two tasks, with the export task first. Each matching check posts a new task through
   * ThreadUtils.runOnMainThread rather than calling the view here.
   */
  private static void dispatchProgressState(CallHandler callHandler, Object renderBridge, boolean dispose) {
    EditorRootView view = (EditorRootView) renderBridge;

    if (callHandler.hasEvent("ProgressState.EXPORT_START")
        || callHandler.hasEvent("ProgressState.EXPORT_FINISH")) {
      ThreadUtils.runOnMainThread(new EditorRootExportTask(view, callHandler));
    }
    if (callHandler.hasEvent("ProgressState.LOADING_START")
        || callHandler.hasEvent("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new EditorRootLoadingTask(view, callHandler));
    }
  }

  /**
   * Public and static, and returned by getInitCall for every instance.
   */
  public static CallFunction initCall =
      (callHandler, renderBridge, dispose) -> dispatchProgressState(callHandler, renderBridge, dispose);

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
