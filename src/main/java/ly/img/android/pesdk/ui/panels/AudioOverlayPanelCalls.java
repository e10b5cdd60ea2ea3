package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Handler registry for AudioOverlayOptionsToolPanel. Most events only refresh the menu on the main
 * thread.
 */
public class AudioOverlayPanelCalls implements CallRegistry<AudioOverlayOptionsToolPanel> {
    public static final TreeMap<String, CallFunction<AudioOverlayOptionsToolPanel>> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction<AudioOverlayOptionsToolPanel>> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction<AudioOverlayOptionsToolPanel>> workerThreadCalls = new TreeMap<>();
    public static CallFunction<AudioOverlayOptionsToolPanel> initCall;

    static {
        // The same key is also registered in workerThreadCalls, so one selection event triggers
        // both the main-thread animation and the worker-thread title refresh.
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", AudioOverlayPanelCalls::onOverlaySelected);
        // History, mute and video events all end in onMenuChanged with the HistoryState model,
        // whatever the event was.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", AudioOverlayPanelCalls::onHistoryCreated);
        mainThreadCalls.put("HistoryState.REDO", AudioOverlayPanelCalls::onRedo);
        mainThreadCalls.put("HistoryState.UNDO", AudioOverlayPanelCalls::onUndo);
        mainThreadCalls.put("TrimSettings.MUTE_STATE", AudioOverlayPanelCalls::onMuteChanged);
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", AudioOverlayPanelCalls::onToolStackChanged);
        mainThreadCalls.put("VideoState.VIDEO_START", AudioOverlayPanelCalls::onVideoStart);
        mainThreadCalls.put("VideoState.VIDEO_STOP", AudioOverlayPanelCalls::onVideoStop);

        // Runs off the main thread, so updateTitleArtist must not need the main thread.
        workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", AudioOverlayPanelCalls::refreshOverlay);

        initCall = AudioOverlayPanelCalls::onStateChanged;
    }


    /**
     * Skipped during init, and the init call does not replay this event, so a selection made
     * before the panel exists causes no animation.
     */
    private static void onOverlaySelected(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        if (whileInit) {
            return;
        }
        object.animateForMenu(handler.getModel(UiStateMenu.class));
    }

    private static void onHistoryCreated(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onRedo(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onUndo(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    /**
     * Passes HistoryState, not a trim model, even though the trigger is a mute change.
     */
    private static void onMuteChanged(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    /**
     * Like onOverlaySelected, this does nothing during init.
     */
    private static void onToolStackChanged(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        if (whileInit) {
            return;
        }
        object.animateForMenu(handler.getModel(UiStateMenu.class));
    }

    private static void onVideoStart(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onVideoStop(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void refreshOverlay(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.updateTitleArtist();
    }

    // Re-applies already changed states on the main thread.
    private static void onStateChanged(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        // Any of these six changes posts exactly one refresh. If several changed, onMenuChanged
        // still runs once. Selection and tool-stack events are left out, matching the whileInit
        // early returns.
        if (handler.isChanged("HistoryState.UNDO")
                || handler.isChanged("HistoryState.REDO")
                || handler.isChanged("HistoryState.HISTORY_CREATED")
                || handler.isChanged("TrimSettings.MUTE_STATE")
                || handler.isChanged("VideoState.VIDEO_START")
                || handler.isChanged("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new MenuChangedRunnable(object,handler));
        }
    }

    @Override
    public Map<String, CallFunction<AudioOverlayOptionsToolPanel>> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallFunction<AudioOverlayOptionsToolPanel>> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public CallFunction<AudioOverlayOptionsToolPanel> getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallFunction<AudioOverlayOptionsToolPanel>> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
