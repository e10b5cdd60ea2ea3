/*
 * Callback registry with the same event keys as AcceptButtonCallbacks: source info, plus entering,
 * leaving, and leaving and reverting a tool. It never forwards its object. Each handler first
 * passes the object to b_2.a, then uses null wherever AcceptButtonCallbacks uses the button. Tool
 * events schedule acceptCall through the handler with a null target. The init call posts an
 * AcceptButtonFallbackLoadTask or an AcceptButtonFallbackCallTask on the main thread, each built
 * without a client.
 */
package app.ui.buttons;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import android.support.v4.media.session.b_2;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonFallbackCallbacks implements CallRegistry {
    /**
     * getCall returns this instance, and both the tool handlers and AcceptButtonFallbackCallTask
     * schedule it, so all of them queue the same callback.
     */
    public final static CallHandler.EventCallback acceptCall = (handler, object) -> onStubClick(handler, object);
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

    public static CallHandler.EventCallback getCall() {
        return acceptCall;
    }

    private static void onStubClick(CallHandler handler, Object object) {
        b_2.a(object);
        throw null;
    }

    /**
     * Schedules the same way as AcceptButtonCallbacks.onEnterTool except that the target is null;
     * the two leave handlers below behave the same.
     */
    private static void onEnterTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, acceptCall);
    }

    private static void onLeaveAndRevertTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, acceptCall);
    }

    private static void onLeaveTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, acceptCall);
    }

    private static void onLoadStateChanged(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        LoadState state = (LoadState) handler.getState(LoadState.class);
        throw null;
    }

    /**
     * Returns nothing and only posts tasks through ThreadUtils.runOnMainThread: one for a
     * source-info event and one for any tool event, so both can be posted in one call.
     */
    private static void onUiStateChanged(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        if (handler.hasEvent("LoadState.SOURCE_INFO")) {
            AcceptButtonFallbackLoadTask buttonLoadTask = new AcceptButtonFallbackLoadTask(null, handler);
            ThreadUtils.runOnMainThread(buttonLoadTask);
        }

        if (handler.hasEvent("UiStateMenu.ENTER_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            AcceptButtonFallbackCallTask called = new AcceptButtonFallbackCallTask(handler, null);
            ThreadUtils.runOnMainThread(called);
        }

    }
}
