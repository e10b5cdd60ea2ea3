/*
 * Links RoxClarityOperation to the event key ColorAdjustmentSettings.CLARITY. The static block
 * puts one entry in the synchrony map, leaves the main-thread and worker-thread maps empty and
 * sets initCall. The getters return those shared static objects. The mapped function flags the
 * operation dirty on every call, while initCall does so only if the handler's hasEvent reports
 * CLARITY.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class ClarityCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * obj is cast unchecked, so any other type throws ClassCastException; the handler and boolean
     * are ignored.
     */
    private static void markClarityDirty(CallHandler callHandler, Object obj, boolean z) {
        ((RoxClarityOperation) obj).flagAsDirty();
    }

    private static void markClarityDirtyIfChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxClarityOperation roxClarityOperation = (RoxClarityOperation) obj;
        // Without a reported CLARITY event, initCall leaves the operation as it was.
        if (callHandler.hasEvent("ColorAdjustmentSettings.CLARITY")) {
            roxClarityOperation.flagAsDirty();
        }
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

    static {
        TreeMap treeMap = new TreeMap();
        synchronyCalls = treeMap;
        treeMap.put("ColorAdjustmentSettings.CLARITY", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                ClarityCalls.markClarityDirty(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                ClarityCalls.markClarityDirtyIfChanged(callHandler, obj, z);
            }
        };
    }
}
