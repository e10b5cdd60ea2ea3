/*
 * Reacts to UiStateMenu.TOOL_STACK_CHANGED on a ToolContainer given as renderBridge by having it
 * attach the tool panels from the current UiStateMenu. The direct handler sits in the main-thread
 * table. The init call posts a ToolContainerStackTask through ThreadUtils.runOnMainThread when the
 * handler has that event.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolContainerCalls implements CallRegistry {

  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onToolStackChanged(callHandler, renderBridge, dispose)
    );
  }

  private static void onToolStackChanged(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ToolContainer view = (ToolContainer) renderBridge;

    // When dispose is true, the handler returns without attaching anything. The cast above still
    // runs before this check.
    if (dispose) return;

    view.attachTools(
        (UiStateMenu) callHandler.getStateModel(UiStateMenu.class)
    );
  }

  private static void dispatchToolStackChanged(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ToolContainer view = (ToolContainer) renderBridge;

    // This path ignores dispose and posts the task whenever the event is present.
    if (callHandler.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ToolContainerStackTask(view, callHandler));
    }
  }

  public static CallFunction initCall =
      (callHandler, renderBridge, dispose) -> dispatchToolStackChanged(callHandler, renderBridge, dispose);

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
