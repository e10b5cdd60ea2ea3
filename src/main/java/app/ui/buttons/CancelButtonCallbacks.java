/*
 * Callback registry for a CancelButton that reacts only to tool menu events: entering a tool,
 * leaving it, or leaving and reverting it. Each mapped main-thread handler schedules cancelCall
 * through the handler, and cancelCall calls onToolChanged on the button. The init call checks
 * hasEvent for the same three events and posts one CancelButtonCallTask, which schedules the same
 * callback. The synchrony and worker-thread maps stay empty.
 */
package app.ui.buttons;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class CancelButtonCallbacks implements CallRegistry {
    /**
     * A single shared instance that getCall returns, so CancelButtonCallTask and the mapped
     * handlers schedule the same object.
     */
    public final static CallHandler.EventCallback cancelCall = (handler, object) -> dismissButton(handler, object);
    public final static TreeMap synchronyCalls = new TreeMap();
    public final static TreeMap mainThreadCalls = new TreeMap();
    public final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Only tool menu events are registered; unlike the accept registries there is no LoadState
        // key, so source-info events reach no handler here.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (CallRegistry.CallFunction) (handler, object, initCall) -> onEnterTool(handler, object, initCall));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (CallRegistry.CallFunction) (handler, object, initCall) -> onLeaveAndRevertTool(handler, object, initCall));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (CallRegistry.CallFunction) (handler, object, initCall) -> onLeaveTool(handler, object, initCall));
    }

    public static CallRegistry.CallFunction initCall = (handler, object, initCall) -> onUiStateChanged(handler, object, initCall);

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

    public static CallHandler.EventCallback getCall() {
        return cancelCall;
    }

    private static void dismissButton(CallHandler handler, Object object) {
        ((CancelButton) object).onToolChanged();
    }

    /**
     * The three tool handlers are identical, each passing 30, the button and cancelCall to
     * scheduleCall, so any of these events ends in the same onToolChanged call.
     */
    private static void onEnterTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (CancelButton) object, cancelCall);
    }

    private static void onLeaveAndRevertTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (CancelButton) object, cancelCall);
    }

    private static void onLeaveTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (CancelButton) object, cancelCall);
    }


    private static void onUiStateChanged(CallHandler handler, Object object, boolean initCall) {
        CancelButton buttoni = (CancelButton) object;

        // Only one task is posted even when several tool events are present.
        if (handler.hasEvent("UiStateMenu.ENTER_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            CancelButtonCallTask called = new CancelButtonCallTask(handler, buttoni);
            ThreadUtils.runOnMainThread(called);
        }

    }
}
