/*
 * Routes editor events to a MenuToolPanel. Ten keys in mainThreadCalls map to handlers that cast
 * the target and call enable, disable or refreshItemStates. The exception is the tool-stack key,
 * which schedules menuStateCall through handler.sendTimedEvent so that updateVisibility later
 * reads UiStateMenu. The init call checks the same keys on the handler and queues one task per
 * group through ThreadUtils.runOnMainThread. ToolStackChangedRunnable reaches menuStateCall
 * through getMenuStateCall, so both paths end in the same callback.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class MenuToolPanelCalls implements CallRegistry {

  /**
   * Only mainThreadCalls is filled below, so synchronyCalls and workerThreadCalls remain empty;
   * all three are static and shared by every instance.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap<>();
  public static final TreeMap workerThreadCalls = new TreeMap();
  public static CallRegistry.CallFunction initCall = (handler, target, onMainThread) -> MenuToolPanelCalls.dispatchMainThreadUpdates(handler, target, onMainThread);
  /**
   * Two-argument callback used for timed events. It is the deferred step of a tool-stack change
   * and is separate from the three-argument CallFunction entries in the maps.
   */
  public static final CallHandler.EventCallback menuStateCall = (handler, target) -> MenuToolPanelCalls.updateMenuState(handler, target);

  static {
    // Seven of these keys lead to refreshItemStates, so the panel redraws item states in the same
    // way on history, trim mute, video start or stop, and background setting changes.
    mainThreadCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onBackgroundRemovalSettingsChanged(handler, target, onMainThread));
    mainThreadCalls.put("BackgroundRemovalState.IS_SUPPORTED", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onBackgroundSupported(handler, target, onMainThread));
    mainThreadCalls.put("BackgroundRemovalState.IS_UNSUPPORTED", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onBackgroundUnsupported(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onHistoryCreated(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.REDO", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onRedo(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.UNDO", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onUndo(handler, target, onMainThread));
    mainThreadCalls.put("TrimSettings.MUTE_STATE", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onMuteStateChanged(handler, target, onMainThread));
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onToolStackChanged(handler, target, onMainThread));
    mainThreadCalls.put("VideoState.VIDEO_START", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onVideoStart(handler, target, onMainThread));
    mainThreadCalls.put("VideoState.VIDEO_STOP", (CallFunction) (handler, target, onMainThread) -> MenuToolPanelCalls.onVideoStopChanged(handler, target, onMainThread));
  }

  public static CallHandler.EventCallback getMenuStateCall() {
    return menuStateCall;
  }

  /**
   * Fetches UiStateMenu from the handler when the callback fires, not when it was scheduled, and
   * passes it to updateVisibility.
   */
  private static void updateMenuState(CallHandler handler, Object target) {
    ((MenuToolPanel) target).updateVisibility(handler.getStateModel(UiStateMenu.class));
  }

  private static void onBackgroundRemovalSettingsChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  private static void onVideoStopChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  // Init call: runs the panel updates for every subscribed event already flagged on the handler
  private static void dispatchMainThreadUpdates(CallHandler handler, Object target, boolean onMainThread) {
    MenuToolPanel toolPanel = (MenuToolPanel) target;
    // The two support checks run independently; if both keys are flagged, an enable task and then
    // a disable task are queued, in that order.
    if (handler.hasEvent("BackgroundRemovalState.IS_SUPPORTED")) {
      ThreadUtils.runOnMainThread(new BackgroundSupportedRunnable(toolPanel));
    }
    if (handler.hasEvent("BackgroundRemovalState.IS_UNSUPPORTED")) {
      ThreadUtils.runOnMainThread(new BackgroundUnsupportedRunnable(toolPanel));
    }
    // Tool-stack changes are not applied directly: the queued task only schedules menuStateCall,
    // which adds a timed step before updateVisibility runs.
    if (handler.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ToolStackChangedRunnable(handler, toolPanel));
    }
    // All seven refresh-triggering keys collapse into one task; with UNDO and VIDEO_STOP both
    // flagged, for example, refreshItemStates is queued once.
    if (handler.hasEvent("HistoryState.UNDO") || handler.hasEvent("HistoryState.REDO") || handler.hasEvent("HistoryState.HISTORY_CREATED") || handler.hasEvent("TrimSettings.MUTE_STATE") || handler.hasEvent("VideoState.VIDEO_START") || handler.hasEvent("VideoState.VIDEO_STOP") || handler.hasEvent("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new MenuToolPanelRefreshRunnable(toolPanel));
    }
  }

  private static void onBackgroundSupported(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).enable();
  }

  private static void onBackgroundUnsupported(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).disable();
  }

  private static void onHistoryCreated(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  private static void onRedo(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  private static void onUndo(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  private static void onMuteStateChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
  }

  private static void onToolStackChanged(CallHandler handler, Object target, boolean onMainThread) {
    MenuToolPanel toolPanel = (MenuToolPanel) target;
    // The timed event is sent only when onMainThread is false; a call with onMainThread true
    // returns without touching the panel.
    if (onMainThread) {
      return;
    }
    // Passes 30, the panel and menuStateCall to sendTimedEvent, the same arguments
    // ToolStackChangedRunnable uses, so both paths end in updateVisibility.
    handler.sendTimedEvent(30, toolPanel, menuStateCall);
  }

  private static void onVideoStart(CallHandler handler, Object target, boolean onMainThread) {
    ((MenuToolPanel) target).refreshItemStates();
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
