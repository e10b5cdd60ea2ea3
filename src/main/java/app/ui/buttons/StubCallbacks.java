/*
 * Callback registry with the same tool menu events as CancelButtonCallbacks but no widget
 * reference. Every handler first passes its object to b_2.a, and both scheduleCall and the posted
 * StubCallTask get null as the target. Entering a tool, leaving it, or leaving and reverting it
 * schedules stubCall with 30 through the handler. The init call posts one StubCallTask when
 * hasEvent reports any of these events. The synchrony and worker-thread maps stay empty.
 */
package app.ui.buttons;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import android.support.v4.media.session.b_2;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class StubCallbacks implements CallRegistry {
    /**
     * getCall returns this same instance, so StubCallTask schedules the same callback as the
     * mapped handlers.
     */
    public final static CallHandler.EventCallback stubCall = (handler, object) -> onStubClick(handler, object);
    public final static TreeMap synchronyCalls = new TreeMap();
    public final static TreeMap mainThreadCalls = new TreeMap();
    public final static TreeMap workerThreadCalls = new TreeMap();

    static {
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
        return stubCall;
    }

    private static void onStubClick(CallHandler handler, Object object) {
        b_2.a(object);
        throw null;
    }
    /**
     * The object goes to b_2.a but is not passed on; scheduleCall gets null as its target, and the
     * two leave handlers below do the same.
     */
    private static void onEnterTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, stubCall);
    }

    private static void onLeaveAndRevertTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, stubCall);
    }

    private static void onLeaveTool(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);
        handler.scheduleCall(30, null, stubCall);
    }


    private static void onUiStateChanged(CallHandler handler, Object object, boolean initCall) {
        b_2.a(object);

        // Any of the three events is enough, and at most one task is posted per call.
        if (handler.hasEvent("UiStateMenu.ENTER_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_TOOL") || handler.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            StubCallTask called = new StubCallTask(handler, null);
            ThreadUtils.runOnMainThread(called);
        }

    }
}
