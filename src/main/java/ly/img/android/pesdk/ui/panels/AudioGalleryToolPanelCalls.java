/*
 * Controls audio playback in an AudioGalleryToolPanel in response to editor show-state events.
 * Only synchronyCalls is filled: PAUSE, RESUME and SHUTDOWN map to pauseAudio, resumeAudio and
 * stopAudio on the panel cast from the target. mainThreadCalls and workerThreadCalls stay empty,
 * and the init call queues no tasks.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class AudioGalleryToolPanelCalls implements CallRegistry {

  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();
  public static CallRegistry.CallFunction initCall = (handler, target, onMainThread) -> AudioGalleryToolPanelCalls.dispatchAudioGalleryUpdates(handler, target, onMainThread);

  static {
    // Each key maps one-to-one onto a panel method. None of these handlers reads state from the
    // handler, so the handler argument goes unused.
    synchronyCalls.put("EditorShowState.PAUSE", (CallFunction) (handler, target, onMainThread) -> AudioGalleryToolPanelCalls.onEditorPause(handler, target, onMainThread));
    synchronyCalls.put("EditorShowState.RESUME", (CallFunction) (handler, target, onMainThread) -> AudioGalleryToolPanelCalls.onEditorResume(handler, target, onMainThread));
    synchronyCalls.put("EditorShowState.SHUTDOWN", (CallFunction) (handler, target, onMainThread) -> AudioGalleryToolPanelCalls.onEditorShutdown(handler, target, onMainThread));
  }

  private static void onEditorPause(CallHandler handler, Object target, boolean onMainThread) {
    ((AudioGalleryToolPanel) target).pauseAudio();
  }

  private static void onEditorResume(CallHandler handler, Object target, boolean onMainThread) {
    ((AudioGalleryToolPanel) target).resumeAudio();
  }

  private static void onEditorShutdown(CallHandler handler, Object target, boolean onMainThread) {
    ((AudioGalleryToolPanel) target).stopAudio();
  }

  /**
   * The only step is the cast, so a target that is not an AudioGalleryToolPanel fails here with
   * ClassCastException; no flagged events are checked.
   */
  private static void dispatchAudioGalleryUpdates(CallHandler handler, Object target, boolean onMainThread) {
    AudioGalleryToolPanel toolPanel = (AudioGalleryToolPanel) target;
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
