/*
 * Routes state events to a VideoCompositionTrimToolPanel: each named event in mainThreadCalls maps
 * to a handler that either refreshes the panel's menu with the current HistoryState or refreshes
 * its time display. handleChanges, exposed as the init call, tests the same event names on the
 * handler and posts at most one MenuChangedRunnable and at most one PanelRefreshRunnable to the
 * main thread. Nothing is registered as synchronous or worker-thread. Every handler casts its
 * target to VideoCompositionTrimToolPanel, so this registry fits only that panel.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TrimPanelCalls implements CallRegistry {

  /**
   * The synchronous and worker maps are left empty; the static block fills only mainThreadCalls.
   */
  public final static TreeMap<String, CallFunction> synchronyCalls = new TreeMap();
  public final static TreeMap<String, CallFunction> mainThreadCalls = new TreeMap();
  public final static TreeMap<String, CallFunction> workerThreadCalls = new TreeMap();
  public static CallFunction initCall;

  static {

    // Keys are the event names the handler reports; they match the strings tested in
    // handleChanges, so both routes react to the same events.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", TrimPanelCalls::onHistoryCreated);
    mainThreadCalls.put("HistoryState.REDO", TrimPanelCalls::onRedo);
    mainThreadCalls.put("HistoryState.UNDO", TrimPanelCalls::onUndo);
    mainThreadCalls.put("TrimSettings.END_TIME", TrimPanelCalls::onEndTimeChanged);
    mainThreadCalls.put("TrimSettings.MUTE_STATE", TrimPanelCalls::onMuteStateChanged);
    mainThreadCalls.put("TrimSettings.START_TIME", TrimPanelCalls::onStartTimeChanged);
    mainThreadCalls.put("VideoState.PRESENTATION_TIME", TrimPanelCalls::onPresentationTimeChanged);
    mainThreadCalls.put("VideoState.VIDEO_START", TrimPanelCalls::onVideoStartChanged);
    mainThreadCalls.put("VideoState.VIDEO_STOP", TrimPanelCalls::onVideoStopChanged);
    initCall = TrimPanelCalls::handleChanges;
  }

  /**
   * History, mute and video start or stop events all end in onMenuChanged with the HistoryState
   * fetched from the handler; the three time events end in onTimeChanged.
   */
  private static void onHistoryCreated(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void onRedo(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void onUndo(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void onEndTimeChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onTimeChanged();
  }

  private static void onMuteStateChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void onStartTimeChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onTimeChanged();
  }

  private static void onPresentationTimeChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onTimeChanged();
  }

  private static void onVideoStartChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void onVideoStopChanged(CallHandler handler, Object target, boolean initial) {
    ((VideoCompositionTrimToolPanel)target).onMenuChanged((HistoryState)handler.getSettings(HistoryState.class));
  }

  private static void handleChanges(CallHandler handler, Object target, boolean init) {
    VideoCompositionTrimToolPanel targetInstance = (VideoCompositionTrimToolPanel)target;

    // Six menu-related events collapse into a single posted refresh, so an undo and a mute in one
    // batch give one onMenuChanged call.
    if (handler.hasChange("HistoryState.UNDO") || handler.hasChange("HistoryState.REDO") || handler.hasChange("HistoryState.HISTORY_CREATED") || handler.hasChange("TrimSettings.MUTE_STATE") || handler.hasChange("VideoState.VIDEO_START") || handler.hasChange("VideoState.VIDEO_STOP")) {
      ThreadUtils.runOnMainThread(new MenuChangedRunnable(targetInstance, handler));
    }

    // Checked independently of the menu group: a batch with both an undo and a start-time change
    // posts two tasks, the menu task first.
    if (handler.hasChange("VideoState.PRESENTATION_TIME") || handler.hasChange("TrimSettings.START_TIME") || handler.hasChange("TrimSettings.END_TIME")) {
      ThreadUtils.runOnMainThread(new PanelRefreshRunnable(targetInstance));
    }

  }


  @Override
  public CallFunction getInitCall() {
    // Each accessor hands out the shared static function or map, so all instances see the same
    // registrations.
    return initCall;
  }

  @Override
  public Map<String, CallFunction> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, CallFunction> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map<String, CallFunction> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
