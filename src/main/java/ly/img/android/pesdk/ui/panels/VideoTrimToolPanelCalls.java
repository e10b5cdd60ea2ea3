/*
 * Routes video and trim events to a VideoTrimToolPanel, all through mainThreadCalls. Each handler
 * casts the target and calls one of three panel methods: refreshSlider for loaded source info,
 * updateTimeLabels for presentation, start or end time changes, and updatePlayToggle for video
 * start or stop. The init call checks the same keys on the handler and queues VideoStateRunnable
 * or TrimTimeRunnable through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoTrimToolPanelCalls implements CallRegistry {

  /**
   * synchronyCalls and workerThreadCalls stay empty, and all three maps are static, so every
   * instance returns the same objects.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap<>();
  public static final TreeMap workerThreadCalls = new TreeMap();
  /**
   * initCall is static but not final, unlike the maps, so it can be reassigned; getInitCall
   * returns whatever it holds at call time.
   */
  public static CallRegistry.CallFunction initCall = (handler, target, onMainThread) -> VideoTrimToolPanelCalls.dispatchVideoTrimUpdates(handler, target, onMainThread);

  static {
    // Six keys map onto three panel methods, and none of these handlers reads a state model from
    // the handler argument.
    mainThreadCalls.put("LoadState.SOURCE_INFO", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onLoadSourceInfo(handler, target, onMainThread));
    mainThreadCalls.put("TrimSettings.END_TIME", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onTrimEndTimeChanged(handler, target, onMainThread));
    mainThreadCalls.put("TrimSettings.START_TIME", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onTrimStartTimeChanged(handler, target, onMainThread));
    mainThreadCalls.put("VideoState.PRESENTATION_TIME", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onPresentationTimeChanged(handler, target, onMainThread));
    mainThreadCalls.put("VideoState.VIDEO_START", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onVideoStartState(handler, target, onMainThread));
    mainThreadCalls.put("VideoState.VIDEO_STOP", (CallFunction) (handler, target, onMainThread) -> VideoTrimToolPanelCalls.onVideoStopState(handler, target, onMainThread));
  }

  /**
   * This entry is the only path to refreshSlider, because the init call checks no SOURCE_INFO
   * flag; the slider refreshes only when this handler is invoked.
   */
  private static void onLoadSourceInfo(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).refreshSlider();
  }

  private static void onTrimEndTimeChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).updateTimeLabels();
  }

  private static void onTrimStartTimeChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).updateTimeLabels();
  }

  private static void onPresentationTimeChanged(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).updateTimeLabels();
  }

  private static void onVideoStartState(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).updatePlayToggle();
  }

  private static void onVideoStopState(CallHandler handler, Object target, boolean onMainThread) {
    ((VideoTrimToolPanel) target).updatePlayToggle();
  }

  // Init call: runs the panel updates for every subscribed event already flagged on the handler
  private static void dispatchVideoTrimUpdates(CallHandler handler, Object target, boolean onMainThread) {
    VideoTrimToolPanel toolPanel = (VideoTrimToolPanel) target;
    // Start and stop share one task, so if both are flagged, updatePlayToggle is queued once.
    if (handler.hasEvent("VideoState.VIDEO_START") || handler.hasEvent("VideoState.VIDEO_STOP")) {
      ThreadUtils.runOnMainThread(new VideoStateRunnable(toolPanel));
    }
    // The three time keys collapse into a single TrimTimeRunnable; with START_TIME and END_TIME
    // both flagged, for example, updateTimeLabels is still queued once.
    if (handler.hasEvent("VideoState.PRESENTATION_TIME") || handler.hasEvent("TrimSettings.START_TIME") || handler.hasEvent("TrimSettings.END_TIME")) {
      ThreadUtils.runOnMainThread(new TrimTimeRunnable(toolPanel));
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
