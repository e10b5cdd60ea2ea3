/*
 * Links RoxSharpnessOperation to the event key ColorAdjustmentSettings.SHARPNESS. The static block
 * puts one entry in the synchrony map, keeps the main-thread and worker-thread maps empty, and
 * sets initCall. The getters return these shared static objects. The mapped function flags the
 * operation dirty on every call, while initCall does so only if the handler's hasEvent reports
 * SHARPNESS.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class SharpnessCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * Unchecked cast: an object of another type throws ClassCastException. The handler and flag
     * are unused.
     */
    private static void markSharpnessDirty(CallHandler callHandler, Object obj, boolean z) {
        ((RoxSharpnessOperation) obj).flagAsDirty();
    }

    private static void markSharpnessDirtyIfChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxSharpnessOperation roxSharpnessOperation = (RoxSharpnessOperation) obj;
        // If SHARPNESS is not reported, initCall makes no change.
        if (callHandler.hasEvent("ColorAdjustmentSettings.SHARPNESS")) {
            roxSharpnessOperation.flagAsDirty();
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
        treeMap.put("ColorAdjustmentSettings.SHARPNESS", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                SharpnessCalls.markSharpnessDirty(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                SharpnessCalls.markSharpnessDirtyIfChanged(callHandler, obj, z);
            }
        };
    }
}
