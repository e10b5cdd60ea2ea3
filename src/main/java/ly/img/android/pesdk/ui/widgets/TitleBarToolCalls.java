/*
 * Ties three UiStateMenu tool events to an ImgLyTitleBar passed as renderBridge, all in the
 * main-thread table. Entering a tool calls updateTitle, and leaving a tool, with or without
 * revert, calls animateTitle. No state model is read. The init call checks the handler for the
 * same events and posts a TitleBarEnterTask or TitleBarLeaveTask through
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TitleBarToolCalls implements CallRegistry {

  /**
   * The synchronous and worker tables stay empty.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onEnterTool(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onLeaveAndRevertTool(callHandler, renderBridge, dispose)
    );
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onLeaveTool(callHandler, renderBridge, dispose)
    );
  }

  private static void onEnterTool(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ImgLyTitleBar) renderBridge).updateTitle();
  }

  /**
   * Revert and plain leave are handled identically, and the title bar is not told which one
   * occurred.
   */
  private static void onLeaveAndRevertTool(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ImgLyTitleBar) renderBridge).animateTitle();
  }

  private static void onLeaveTool(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((ImgLyTitleBar) renderBridge).animateTitle();
  }

  /**
   * Enter is checked before leave, so when both are present the enter task is posted first. Either
   * leave event, or both together, yields a single leave task.
   */
  private static void dispatchToolState(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ImgLyTitleBar bar = (ImgLyTitleBar) renderBridge;

    if (callHandler.hasEvent("UiStateMenu.ENTER_TOOL")) {
      ThreadUtils.runOnMainThread(new TitleBarEnterTask(bar));
    }
    if (callHandler.hasEvent("UiStateMenu.LEAVE_TOOL")
        || callHandler.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
      ThreadUtils.runOnMainThread(new TitleBarLeaveTask(bar));
    }
  }

  /**
   * Returned by getInitCall.
   */
  public static CallFunction initCall =
      (callHandler, renderBridge, dispose) -> dispatchToolState(callHandler, renderBridge, dispose);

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
