/*
 * Maps editor event keys to static handlers that cast the controller to BrushToolPanel and refresh
 * its colour item, its layer items or its undo/redo state. The three TreeMaps are filled once in
 * the static initializer and returned as-is by the CallRegistry getters. One key goes into
 * synchronyCalls and six into mainThreadCalls; nothing is put into workerThreadCalls here.
 * initCall runs dispatchUpdates, which checks the handler for those same keys and reposts each
 * matching refresh onto the main thread. A layer touch end does not refresh directly: it schedules
 * brushUpdateCall, which later hands the panel the current UiStateMenu.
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
 * Callback methods of the {@link BrushToolPanel}, sorted by the thread they are called on.
 */
public class BrushCallbacks implements CallRegistry {
    public static final TreeMap synchronyCalls = new TreeMap();
    public static final TreeMap mainThreadCalls = new TreeMap();
    public static final TreeMap workerThreadCalls = new TreeMap();
    /**
     * Left non-final because it is assigned in the static block below, after the maps are filled;
     * it is null until the class has been initialized.
     */
    public static CallFunction initCall;
    /**
     * Deferred callback used by scheduleCall for layer touch ends; it bypasses the key maps and
     * always forwards to onMenuStateChanged.
     */
    public static final CallHandler.EventCallback brushUpdateCall = new CallHandler.EventCallback() {
        public void call(CallHandler handler, Object controller) {
            onMenuStateChanged(handler, controller);
        }
    };

    /**
     * Reads the UiStateMenu state from the handler at the moment the scheduled call runs, so the
     * panel sees the menu as it is then rather than at the touch end.
     */
    private static void onMenuStateChanged(CallHandler handler, Object controller) {
        BrushToolPanel brushToolPanel = (BrushToolPanel) controller;
        UiStateMenu menuState = (UiStateMenu) handler.getState(UiStateMenu.class);
        brushToolPanel.onMenuStateChanged(menuState);
    }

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
        // The touch-end key is the only synchronous entry; all the other keys are routed to the
        // main thread.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallFunction) (handler, controller, isUpdate) -> onLayerTouchEnd(handler, controller, isUpdate));
        mainThreadCalls.put("BrushSettings.COLOR", (CallFunction) (handler, controller, isUpdate) -> onBrushColorChanged(handler, controller, isUpdate));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallFunction) (handler, controller, isUpdate) -> onBrushHistoryCreated(handler, controller, isUpdate));
        mainThreadCalls.put("HistoryState.REDO", (CallFunction) (handler, controller, isUpdate) -> onBrushRedo(handler, controller, isUpdate));
        mainThreadCalls.put("HistoryState.UNDO", (CallFunction) (handler, controller, isUpdate) -> onBrushUndo(handler, controller, isUpdate));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallFunction) (handler, controller, isUpdate) -> {
            onLayerListChanged(handler, controller, isUpdate);
        });
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallFunction) (handler, controller, isUpdate) -> {
            onSelectedLayerChanged(handler, controller, isUpdate);
        });
        // The initial call does not refresh unconditionally; dispatchUpdates refreshes only the
        // parts whose keys the handler reports.
        initCall = (handler, controller, isUpdate) -> dispatchUpdates(handler, controller, isUpdate);
    }

    /**
     * Passes 30 and brushUpdateCall to scheduleCall instead of updating the panel inline. The
     * isUpdate flag is ignored here.
     */
    private static void onLayerTouchEnd(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brushToolPanel = (BrushToolPanel) controller;
        handler.scheduleCall(30, brushToolPanel, brushUpdateCall);
    }

    private static void onBrushColorChanged(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        brush.updateColorItem();
    }

    /**
     * HISTORY_CREATED, REDO and UNDO all run the same body, re-reading HistoryState from the
     * handler and passing it to updateHistoryStates.
     */
    private static void onBrushHistoryCreated(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        brush.updateHistoryStates(history);
    }

    private static void onBrushRedo(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        brush.updateHistoryStates(history);
    }

    private static void onBrushUndo(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        HistoryState history = (HistoryState) handler.getState(HistoryState.class);
        brush.updateHistoryStates(history);
    }

    /**
     * Both a change to the layer list and a change of the selected layer rebuild the same layer
     * items.
     */
    private static void onLayerListChanged(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        brush.updateLayerItems();
    }

    private static void onSelectedLayerChanged(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        brush.updateLayerItems();
    }

    /**
     * Each refresh is wrapped in runOnMainThread because initCall is not registered under any
     * thread map. Several keys present at once trigger several separate tasks.
     */
    private static void dispatchUpdates(CallHandler handler, Object controller, boolean isUpdate) {
        BrushToolPanel brush = (BrushToolPanel) controller;
        // Either layer key is enough; if both are present, updateLayerItems still runs only once.
        if (handler.hasCall("LayerListSettings.LAYER_LIST") || handler.hasCall("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                @Override
                public void run() {
                    brush.updateLayerItems();
                }
            });
        }
        if (handler.hasCall("HistoryState.UNDO") || handler.hasCall("HistoryState.REDO") || handler.hasCall
                ("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                @Override
                public void run() {
                    // HistoryState is fetched inside the task, so the value used is the one
                    // current when the task runs on the main thread.
                    HistoryState history = (HistoryState) handler.getState(HistoryState.class);
                    brush.updateHistoryStates(history);
                }
            });
        }
        if (handler.hasCall("EditorShowState.LAYER_TOUCH_END")) {
            // Scheduled straight from the calling thread, matching onLayerTouchEnd, rather than
            // posted through runOnMainThread.
            handler.scheduleCall(30, brush, brushUpdateCall);
        }
        if (handler.hasCall("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                @Override
                public void run() {
                    brush.updateColorItem();
                }
            });
        }
    }
}
