/*
 * Maps event keys to handlers that update an AdjustmentToolPanel and exposes them through the
 * CallRegistry getters. The static block fills only mainThreadCalls, so synchronyCalls and
 * workerThreadCalls stay empty. Each handler casts the target to AdjustmentToolPanel and then does
 * one of two things: it refreshes item states from the handler's HistoryState, or it updates the
 * seek slider. The init call checks the same event keys on the handler and queues
 * HistoryUpdateRunnable or AdjustmentRevertRunnable through ThreadUtils.runOnMainThread instead of
 * calling the panel inline.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentToolPanelCalls implements CallRegistry {

  /**
   * The three maps are static and shared by every instance, so each getter returns the same map
   * object whichever registry instance is asked.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap<>();
  public static final TreeMap workerThreadCalls = new TreeMap();
  public static CallRegistry.CallFunction initCall = (handler, target, onMainThread) -> AdjustmentToolPanelCalls.dispatchAdjustmentUpdates(handler, target, onMainThread);

  static {
    // Keys are class-qualified event strings, and the TreeMap keeps them sorted; putting the same
    // key a second time would replace its handler.
    mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (CallFunction) (handler, target, onMainThread) -> AdjustmentToolPanelCalls.onColorAdjustmentReverted(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallFunction) (handler, target, onMainThread) -> AdjustmentToolPanelCalls.onHistoryCreated(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.REDO", (CallFunction) (handler, target, onMainThread) -> AdjustmentToolPanelCalls.onRedo(handler, target, onMainThread));
    mainThreadCalls.put("HistoryState.UNDO", (CallFunction) (handler, target, onMainThread) -> AdjustmentToolPanelCalls.onUndo(handler, target, onMainThread));
  }

  private static void onColorAdjustmentReverted(CallHandler handler, Object target, boolean onMainThread) {
    ((AdjustmentToolPanel) target).updateSeekSlider();
  }

  private static void onHistoryCreated(CallHandler handler, Object target, boolean onMainThread) {
    ((AdjustmentToolPanel) target).refreshItemStates(handler.getStateModel(HistoryState.class));
  }

  private static void onRedo(CallHandler handler, Object target, boolean onMainThread) {
    ((AdjustmentToolPanel) target).refreshItemStates(handler.getStateModel(HistoryState.class));
  }

  private static void onUndo(CallHandler handler, Object target, boolean onMainThread) {
    ((AdjustmentToolPanel) target).refreshItemStates(handler.getStateModel(HistoryState.class));
  }

  // Init call: runs the panel updates for every subscribed event already flagged on the handler
  private static void dispatchAdjustmentUpdates(CallHandler handler, Object target, boolean onMainThread) {
    AdjustmentToolPanel panel = (AdjustmentToolPanel) target;
    // The three history keys share one task, so if UNDO and REDO are both flagged the panel
    // refreshes once, not twice.
    if (handler.hasEvent("HistoryState.UNDO") || handler.hasEvent("HistoryState.REDO") || handler.hasEvent("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new HistoryUpdateRunnable(panel, handler));
    }
    if (handler.hasEvent("ColorAdjustmentSettings.STATE_REVERTED")) {
      ThreadUtils.runOnMainThread(new AdjustmentRevertRunnable(panel));
    }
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
