/*
 * Maps event names to handlers for an AudioOverlayOptionsToolPanel, split into a main-thread table
 * and a worker-thread table, plus one init call. The getters hand these tables out through the
 * CallRegistry interface. All tables are static and filled once in the static block, so every
 * instance of this registry shares them. History, mute and video events refresh the panel's menu,
 * while overlay selection and tool stack changes animate it.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AudioOverlayPanelCalls implements CallRegistry {
    public static final TreeMap<String, CallFunction> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction> workerThreadCalls = new TreeMap<>();
    public static CallFunction initCall;

    static {
        // Each lambda casts the untyped object to AudioOverlayOptionsToolPanel, so passing any
        // other object throws ClassCastException when the event fires.
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (h, o, w) -> onOverlaySelected(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (h, o, w) -> onHistoryCreated(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("HistoryState.REDO", (h, o, w) -> onRedo(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("HistoryState.UNDO", (h, o, w) -> onUndo(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (h, o, w) -> onMuteChanged(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (h, o, w) -> onToolStackChanged(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("VideoState.VIDEO_START", (h, o, w) -> onVideoStart(h, (AudioOverlayOptionsToolPanel) o, w));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (h, o, w) -> onVideoStop(h, (AudioOverlayOptionsToolPanel) o, w));

        // The same event name also sits in the main-thread table, so one selection both animates
        // the menu there and refreshes title and artist through this entry.
        workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (h, o, w) -> refreshOverlay(h, (AudioOverlayOptionsToolPanel) o, w));

        // Unlike the table entries, initCall is not keyed by an event name; getInitCall returns it
        // on its own.
        initCall = (h, o, w) -> onStateChanged(h, (AudioOverlayOptionsToolPanel) o, w);
    }


    /**
     * Skipped while whileInit is true, so the menu animation runs only for selections that arrive
     * after initialization.
     */
    private static void onOverlaySelected(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        if (whileInit) {
            return;
        }
        object.animateForMenu(handler.getModel(UiStateMenu.class));
    }

    /**
     * History creation, undo, redo, mute and video start or stop all end in onMenuChanged with the
     * current HistoryState model, even when the event comes from trim or video state.
     */
    private static void onHistoryCreated(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onRedo(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onUndo(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    private static void onMuteChanged(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.onMenuChanged(handler.getModel(HistoryState.class));
    }

    /**
     * Same whileInit guard as onOverlaySelected, so tool stack changes during initialization do
     * not animate.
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

    /**
     * Called from the worker-thread table; it ignores both the handler and the whileInit flag.
     */
    private static void refreshOverlay(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        object.updateTitleArtist();
    }

    // Re-applies already changed states on the main thread.
    private static void onStateChanged(final CallHandler handler, final AudioOverlayOptionsToolPanel object, boolean whileInit) {
        // Example: if both UNDO and VIDEO_STOP are marked changed, the short-circuit OR stops at
        // UNDO and posts a single MenuChangedRunnable. If none of the six keys is changed, nothing
        // is posted. Overlay selection and tool stack changes are not checked here.
        if (handler.isChanged("HistoryState.UNDO")
                || handler.isChanged("HistoryState.REDO")
                || handler.isChanged("HistoryState.HISTORY_CREATED")
                || handler.isChanged("TrimSettings.MUTE_STATE")
                || handler.isChanged("VideoState.VIDEO_START")
                || handler.isChanged("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new MenuChangedRunnable(object,handler));
        }
    }

    /**
     * Always empty, because the static block puts nothing into synchronyCalls.
     */
    @Override
    public Map<String, CallFunction> getSynchronyCalls() {
        return synchronyCalls;
    }

    /**
     * Returns the shared static map itself, so a caller that changes it changes it for every user
     * of this registry.
     */
    @Override
    public Map<String, CallFunction> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public CallFunction getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallFunction> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
