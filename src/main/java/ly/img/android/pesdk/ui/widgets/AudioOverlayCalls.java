/*
 * Routes audio-overlay and video-time events to an AudioPlayWindowSliderView passed in as
 * renderBridge. Three event names are bound in the synchronous table, while the main-thread and
 * worker-thread tables stay empty. Each entry casts renderBridge and then either re-syncs the
 * audio source or invalidates the waveform. The init call checks the handler for the same events
 * and calls the matching view methods directly, without posting to another thread.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class AudioOverlayCalls implements CallRegistry {

  /**
   * Keyed by event name. As a TreeMap it iterates keys in string order, not insertion order, and
   * being static it is shared by every instance.
   */
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    synchronyCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onOverlaySelected(callHandler, renderBridge, dispose)
    );
    // START_TIME and PRESENTATION_TIME both lead to the same waveform invalidation.
    synchronyCalls.put("AudioOverlaySettings.START_TIME", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onStartTimeChanged(callHandler, renderBridge, dispose)
    );
    synchronyCalls.put("VideoState.PRESENTATION_TIME", (CallRegistry.CallFunction)
        (callHandler, renderBridge, dispose) -> onPresentationTimeChanged(callHandler, renderBridge, dispose)
    );
  }

  private static void onOverlaySelected(CallHandler callHandler, Object renderBridge, boolean dispose) {
      ((AudioPlayWindowSliderView) renderBridge).syncAudioSourceFromSettings();
  }

  private static void onStartTimeChanged(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ((AudioPlayWindowSliderView) renderBridge).invalidateWaveform();
  }

  private static void onPresentationTimeChanged(CallHandler callHandler, Object renderBridge, boolean dispose) {
    ((AudioPlayWindowSliderView) renderBridge).invalidateWaveform();
  }

  /**
   * If a time event and the selection event are both present, the waveform is invalidated before
   * the audio source is re-synced. A handler with none of the three events leaves the view
   * untouched.
   */
  private static void updateAudioPlayWindow(CallHandler callHandler, Object renderBridge, boolean dispose) {
    AudioPlayWindowSliderView view = (AudioPlayWindowSliderView) renderBridge;

    if (callHandler.hasEvent("VideoState.PRESENTATION_TIME")
        || callHandler.hasEvent("AudioOverlaySettings.START_TIME")) {
      view.invalidateWaveform();
    }
    if (callHandler.hasEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")) {
      view.syncAudioSourceFromSettings();
    }
  }

  public static CallFunction initCall =
      (callHandler, renderBridge, dispose) -> updateAudioPlayWindow(callHandler, renderBridge, dispose);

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
