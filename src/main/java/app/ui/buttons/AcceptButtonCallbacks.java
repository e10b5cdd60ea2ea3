/*
 * Callback registry for an AcceptButton that maps event names to handlers run on the main thread.
 * A source-info load event passes the handler's current LoadState to the button. Entering a tool,
 * leaving it, or leaving and reverting it schedules acceptCall through the handler, and acceptCall
 * calls onToolChanged on the button. The init call checks which of these events the handler
 * reports through hasEvent and posts matching tasks that do the same work. The synchrony and
 * worker-thread maps stay empty.
 */
package app.ui.buttons;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonCallbacks implements CallRegistry {
    public final static CallHandler.EventCallback acceptCall = (handler, object) -> onAcceptClick(handler, object);
    /**
     * The three maps are static and shared by every instance; only mainThreadCalls gets entries,
     * and the getters return these maps themselves.
     */
    public final static TreeMap synchronyCalls = new TreeMap();
    public final static TreeMap mainThreadCalls = new TreeMap();
    public final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Keys are matched as exact strings; the TreeMap keeps them sorted by name, not by
        // registration order.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallFunction) (handler, object, initCall) -> onLoadStateChanged(handler, object, initCall));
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

    /**
     * CallTask and the tool handlers both schedule this one shared instance.
     */
    public static CallHandler.EventCallback getCall() {
        return acceptCall;
    }

    private static void onAcceptClick(CallHandler handler, Object object) {
        ((AcceptButton) object).onToolChanged();
    }

    /**
     * All three tool handlers are identical: each passes 30, the button and acceptCall to
     * scheduleCall, so every kind of tool change ends in the same onToolChanged call.
     */
    private static void onEnterTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (AcceptButton) object, acceptCall);
    }

    private static void onLeaveAndRevertTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (AcceptButton) object, acceptCall);
    }

    private static void onLeaveTool(CallHandler handler, Object object, boolean initCall) {
        handler.scheduleCall(30, (AcceptButton) object, acceptCall);
    }

    /**
     * The LoadState is read from the handler when this runs, so the button gets whatever state the
     * handler holds at that moment.
     */
    private static void onLoadStateChanged(CallHandler handler, Object object, boolean initCall) {
        ((AcceptButton) object).onSourceInfo((LoadState) handler.getState(LoadState.class));
    }

    /**
     * Works through tasks posted with ThreadUtils.runOnMainThread instead of acting directly; the
     * two checks are independent, so both tasks can be posted in one call.
     */
    private static void onUiStateChanged(CallHandler handler, Object object, boolean initCall) {
        AcceptButton button = (AcceptButton) object;
        if (handler.hasEvent("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new AcceptButtonLoadTask(button, handler));
        }

        // Any one of the three tool events is enough, and only one task is posted even when
        // several are present.
        if (handler.hasEvent("UiStateMenu.ENTER_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            AcceptButtonCallTask callTask = new AcceptButtonCallTask(handler, button);
            ThreadUtils.runOnMainThread(callTask);
        }

    }
}
