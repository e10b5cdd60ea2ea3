/*
 * Connects five ProgressState events to a ProgressView given as renderBridge, all registered in
 * the main-thread table. EXPORT_PROGRESS refreshes the progress text. The four start and finish
 * events of export and loading refresh the state text, each passing the ProgressState model read
 * from the handler. The init call checks the handler for the same events and posts a
 * ProgressViewStateTask or ProgressViewProgressTask via ThreadUtils.runOnMainThread, mirroring the
 * direct handlers.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressViewCalls implements CallRegistry {

  /**
   * Only mainThreadCalls gets entries; the synchronous and worker-thread tables are returned
   * empty. The static maps are shared by every instance.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onExportFinished(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onExportProgress(callHandler, renderBridge, dispose)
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

  private static void onExportFinished(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ProgressView) renderBridge).updateStateText((ProgressState) callHandler.getStateModel(ProgressState.class));
  }

  /**
   * This is the only handler that calls updateProgressText; every other entry calls
   * updateStateText.
   */
  private static void onExportProgress(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ProgressView) renderBridge).updateProgressText((ProgressState) callHandler.getStateModel(ProgressState.class));
  }

  private static void onExportStarted(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ProgressView) renderBridge).updateStateText((ProgressState) callHandler.getStateModel(ProgressState.class));
  }

  private static void onLoadingFinished(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ProgressView) renderBridge).updateStateText((ProgressState) callHandler.getStateModel(ProgressState.class));
  }

  private static void onLoadingStarted(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ProgressView) renderBridge).updateStateText((ProgressState) callHandler.getStateModel(ProgressState.class));
  }

  /**
   * The four state events collapse into one check, so a handler holding several of them still
   * posts only one state task. For example, EXPORT_START plus EXPORT_PROGRESS posts two tasks: the
   * state task first, then the progress task.
   */
  private static void dispatchProgressState(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ProgressView view = (ProgressView) renderBridge;

    if (callHandler.hasEvent("ProgressState.EXPORT_START")
        || callHandler.hasEvent("ProgressState.EXPORT_FINISH")
        || callHandler.hasEvent("ProgressState.LOADING_START")
        || callHandler.hasEvent("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new ProgressViewStateTask(view, callHandler));
    }
    // This check is independent of the first, so a progress task can be posted alone or alongside
    // a state task.
    if (callHandler.hasEvent("ProgressState.EXPORT_PROGRESS")) {
      ThreadUtils.runOnMainThread(new ProgressViewProgressTask(view, callHandler));
    }
  }

  /**
   * Exposed through getInitCall. It is public and static, so all instances share it.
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
