/*
 * Routes editor events to a TextOptionToolPanel through two maps. synchronyCalls holds layer touch
 * end and text config; mainThreadCalls holds double tap, history, layer list and tool stack. Most
 * handlers cast the target and call one panel method, but touch end and tool-stack changes instead
 * schedule layerStateCall or toolStackCall through handler.sendTimedEvent, and those callbacks
 * later read UiStateMenu from the handler. The init call checks the same keys and, for each, acts
 * directly, schedules a timed event or queues a task through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextOptionToolPanelCalls implements CallRegistry {

  /**
   * workerThreadCalls is never filled; the other two maps are static and shared by all instances.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();
  public static CallRegistry.CallFunction initCall = (handler, target, onMainThread) -> TextOptionToolPanelCalls.dispatchMainThreadUpdates(handler, target, onMainThread);
  /**
   * Deferred step of a layer touch end; it passes UiStateMenu to onMenuStateChanged.
   */
  public static final CallHandler.EventCallback layerStateCall = (handler, target) -> TextOptionToolPanelCalls.updateLayerState(handler, target);
  /**
   * Deferred step of a tool-stack change; it passes UiStateMenu to updateVisibility and is also
   * reached by ToolStackRunnable through getToolStackCall.
   */
  public static final CallHandler.EventCallback toolStackCall = (handler, target) -> TextOptionToolPanelCalls.updateToolStack(handler, target);

  static {
    // Two keys go to synchronyCalls and seven to mainThreadCalls; each key is registered in only
    // one map here.
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onLayerTouchEnd(handler, target, onMainThread));
    synchronyCalls.put("TextLayerSettings.CONFIG", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onTextLayerConfigChanged(handler, target, onMainThread));
    mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onLayerDoubleTapped(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onHistoryCreated(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.REDO", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onRedo(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.UNDO", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onUndo(handler, target, onMainThread));
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onLayerListChanged(handler, target, onMainThread));
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.onSelectedLayerChanged(handler, target, onMainThread));
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallFunction) (handler, target, onMainThread) -> TextOptionToolPanelCalls.requestToolStackUpdate(handler, target, onMainThread));
  }

  public static CallHandler.EventCallback getToolStackCall() {
    return toolStackCall;
  }

  /**
   * This method is private, so the layer path is reached only through the registered touch-end
   * handler or the init call, both via layerStateCall.
   */
  private static void updateLayerState(CallHandler handler, Object target) {
    ((TextOptionToolPanel) target).onMenuStateChanged(handler.getStateModel(UiStateMenu.class));
  }

  public static void updateToolStack(CallHandler handler, Object target) {
    ((TextOptionToolPanel) target).updateVisibility(handler.getStateModel(UiStateMenu.class));
  }

  private static void requestToolStackUpdate(CallHandler handler, Object target, boolean onMainThread) {
    // Passes 30 through unchanged. Unlike the menu registry, no onMainThread check guards this
    // call, so it schedules on every invocation.
    handler.sendTimedEvent(30, (TextOptionToolPanel) target, toolStackCall);
  }

  // Init call: runs the panel updates for every subscribed event already flagged on the handler
  private static void dispatchMainThreadUpdates(CallHandler handler, Object target, boolean onMainThread) {
    TextOptionToolPanel toolPanel = (TextOptionToolPanel) target;
    // A flagged touch end is scheduled directly on the handler rather than wrapped in a task.
    if (handler.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
      handler.sendTimedEvent(30, toolPanel, layerStateCall);
    }
    // Config changes call refreshOptionValues inline, on whatever thread runs the init call,
    // instead of going through runOnMainThread.
    if (handler.hasEvent("TextLayerSettings.CONFIG")) {
      toolPanel.refreshOptionValues();
    }
    // Any mix of the three history keys queues a single TextHistoryRunnable; with UNDO and
    // HISTORY_CREATED both flagged, undo and redo states update once.
    if (handler.hasEvent("HistoryState.UNDO") || handler.hasEvent("HistoryState.REDO") || handler.hasEvent("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new TextHistoryRunnable(toolPanel, handler));
    }
    // LAYER_LIST and SELECTED_LAYER share one LayerListRunnable, matching their shared
    // updateQuickToggleStates handler.
    if (handler.hasEvent("LayerListSettings.LAYER_LIST") || handler.hasEvent("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new LayerListRunnable(toolPanel));
    }
    // The queued ToolStackRunnable does not update visibility itself; it schedules toolStackCall,
    // so visibility changes only after the timed event fires.
    if (handler.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ToolStackRunnable(handler, toolPanel));
    }
  }

  private static void onLayerTouchEnd(CallHandler handler, Object target, boolean onMainThread) {
    handler.sendTimedEvent(30, (TextOptionToolPanel) target, layerStateCall);
  }

  private static void onTextLayerConfigChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).refreshOptionValues();
  }

  private static void onLayerDoubleTapped(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).closeMenu();
  }

  private static void onHistoryCreated(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).updateUndoRedoStates(handler.getStateModel(HistoryState.class));
  }

  private static void onRedo(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).updateUndoRedoStates(handler.getStateModel(HistoryState.class));
  }

  private static void onUndo(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).updateUndoRedoStates(handler.getStateModel(HistoryState.class));
  }

  /**
   * Both layer-list keys map to updateQuickToggleStates, so changing the list and changing the
   * selection refresh the toggles in the same way.
   */
  private static void onLayerListChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).updateQuickToggleStates();
  }

  private static void onSelectedLayerChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((TextOptionToolPanel) target).updateQuickToggleStates();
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
  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
