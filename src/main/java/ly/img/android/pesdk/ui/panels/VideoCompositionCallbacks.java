/*
 * Routes editor event keys to static handlers for VideoCompositionToolPanel. Four keys in
 * synchronyCalls (trim start, trim end, video list, video start time) return early when isUpdate
 * is true; otherwise they schedule panelUpdateCall with 100, which calls initPanel. Ten keys in
 * mainThreadCalls refresh the menu through onMenuChanged with the HistoryState, the timeline
 * through updateTimeline, or the tool stack. The trim start and end keys are in both maps, so one
 * trim change can both schedule a panel rebuild and refresh the timeline. initCall runs
 * dispatchMainThreadUpdates, which replays the menu and timeline refreshes on the main thread for
 * the keys the handler has.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback methods of the {@link VideoCompositionToolPanel}, sorted by the thread they are called on.
 */
public class VideoCompositionCallbacks implements CallRegistry {

    public static final TreeMap synchronyCalls = new TreeMap();
    public static final TreeMap mainThreadCalls = new TreeMap();
    public static final TreeMap workerThreadCalls = new TreeMap();
    public static CallFunction initCall;
    /**
     * Deferred callback passed to scheduleCall by the four synchronous handlers; it always ends in
     * initPanel.
     */
    public static final CallHandler.EventCallback panelUpdateCall = new CallHandler.EventCallback() {
        public void call(CallHandler handler, Object controller) {
            onInitPanel(handler, controller);
        }
    };

    @Override
    public CallFunction getInitCall() {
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

    static {
        // The trim START_TIME and END_TIME keys are also put into mainThreadCalls below, where
        // they run updateTimeline; the two maps are separate, so the entries do not overwrite each
        // other.
        synchronyCalls.put("TrimSettings.END_TIME", (CallFunction) (handler, controller, isUpdate) -> onTrimEndTime(handler, controller, isUpdate));
        synchronyCalls.put("TrimSettings.START_TIME", (CallFunction) (handler, controller, isUpdate) -> onTrimStartTime(handler, controller, isUpdate));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (CallFunction) (handler, controller, isUpdate) -> onVideoListChanged(handler, controller, isUpdate));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (CallFunction) (handler, controller, isUpdate) -> onVideoStartTimeChanged(handler, controller, isUpdate));
        // Six of these main-thread keys (the three history keys, MUTE_STATE, VIDEO_START and
        // VIDEO_STOP) all end in onMenuChanged with the current HistoryState.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallFunction) (handler, controller, isUpdate) -> onHistoryCreated(handler, controller, isUpdate));
        mainThreadCalls.put("HistoryState.REDO", (CallFunction) (handler, controller, isUpdate) -> onRedo(handler, controller, isUpdate));
        mainThreadCalls.put("HistoryState.UNDO", (CallFunction) (handler, controller, isUpdate) -> onUndo(handler, controller, isUpdate));
        mainThreadCalls.put("TrimSettings.END_TIME", (CallFunction) (handler, controller, isUpdate) -> onTrimEndTimeChanged(handler, controller, isUpdate));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (CallFunction) (handler, controller, isUpdate) -> onMuteStateChanged(handler, controller, isUpdate));
        mainThreadCalls.put("TrimSettings.START_TIME", (CallFunction) (handler, controller, isUpdate) -> onTrimStartTimeChanged(handler, controller, isUpdate));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallFunction) (handler, controller, isUpdate) -> onToolStackChanged(handler, controller, isUpdate));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (CallFunction) (handler, controller, isUpdate) -> onPresentationTimeChanged(handler, controller, isUpdate));
        mainThreadCalls.put("VideoState.VIDEO_START", (CallFunction) (handler, controller, isUpdate) -> onVideoStarted(handler, controller, isUpdate));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (CallFunction) (handler, controller, isUpdate) -> onVideoStopped(handler, controller, isUpdate));
        // initCall does not cover the synchronous keys, TOOL_STACK_CHANGED or the video start time
        // key; only the menu and timeline groups are replayed.
        initCall = (handler, controller, isUpdate) -> dispatchMainThreadUpdates(handler, controller, isUpdate);
    }

    /**
     * Acts only when isUpdate is false; in that case it schedules a full initPanel instead of
     * patching the panel in place.
     */
    private static void onVideoStartTimeChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        if (isUpdate) {
            return;
        }
        handler.scheduleCall(100, panel, panelUpdateCall);
    }

    /**
     * Re-reads HistoryState from the handler on each call instead of caching it, so undo, redo and
     * creation all hand the panel the same current object.
     */
    private static void onHistoryCreated(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    private static void onRedo(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    private static void onUndo(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    /**
     * Timeline-only refresh; the matching synchronous entry handles the full rebuild separately.
     */
    private static void onTrimEndTimeChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        panel.updateTimeline();
    }

    /**
     * A mute toggle refreshes the menu with HistoryState like the history events do, rather than
     * updating the timeline.
     */
    private static void onMuteStateChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    /**
     * Runs when the scheduled panelUpdateCall fires; the isUpdate flag is not available at this
     * point.
     */
    private static void onInitPanel(CallHandler handler, Object controller) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        panel.initPanel();
    }

    /**
     * Same early return and scheduling as onVideoStartTimeChanged, passing 100.
     */
    private static void onTrimEndTime(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        if (isUpdate) {
            return;
        }
        handler.scheduleCall(100, panel, panelUpdateCall);
    }

    private static void onTrimStartTimeChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        panel.updateTimeline();
    }

    /**
     * Skipped when isUpdate is true; otherwise the panel gets the UiStateMenu read from the
     * handler at call time.
     */
    private static void onToolStackChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        if (isUpdate) {
            return;
        }
        UiStateMenu menuState = (UiStateMenu) handler.getState(UiStateMenu.class);
        panel.updateToolStack(menuState);
    }

    private static void onPresentationTimeChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        panel.updateTimeline();
    }

    /**
     * Starting and stopping playback both refresh the menu the same way, so the panel can re-read
     * the playing state through onMenuChanged.
     */
    private static void onVideoStarted(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    public static void onVideoStopped(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        panel.onMenuChanged(history);
    }

    /**
     * Public, unlike most handlers here, and it ignores isUpdate. At most two tasks are posted,
     * one per group, however many keys match.
     */
    public static void dispatchMainThreadUpdates(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        // Any one of these six keys is enough to post a single onMenuChanged task; HistoryState is
        // read when the task runs.
        if (handler.hasCall("HistoryState.UNDO") || handler.hasCall("HistoryState.REDO") || handler.hasCall
                ("HistoryState.HISTORY_CREATED") || handler.hasCall("TrimSettings.MUTE_STATE") || handler
                .hasCall("VideoState.VIDEO_START") || handler.hasCall("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                @Override
                public void run() {
                    HistoryState history = (HistoryState) handler.getState(HistoryState.class);
                    panel.onMenuChanged(history);
                }
            });
        }
        // Presentation time and either trim bound collapse into one updateTimeline task.
        if (handler.hasCall("VideoState.PRESENTATION_TIME") || handler.hasCall("TrimSettings.START_TIME") || handler
                .hasCall("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                @Override
                public void run() {
                    panel.updateTimeline();
                }
            });
        }
    }

    /**
     * Same guard and scheduling as the other synchronous trim handler.
     */
    private static void onTrimStartTime(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        if (isUpdate) {
            return;
        }
        handler.scheduleCall(100, panel, panelUpdateCall);
    }

    /**
     * A change to the video list also skips updates and otherwise rebuilds the panel through
     * panelUpdateCall.
     */
    private static void onVideoListChanged(CallHandler handler, Object controller, boolean isUpdate) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) controller;
        if (isUpdate) {
            return;
        }
        handler.scheduleCall(100, panel, panelUpdateCall);
    }
}
