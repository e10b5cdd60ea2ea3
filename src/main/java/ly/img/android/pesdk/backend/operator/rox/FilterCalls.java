/*
 * Links RoxFilterOperation to FilterSettings.FILTER and FilterSettings.INTENSITY. The static block
 * maps each key in the synchrony map to a function that flags the operation dirty, leaves the
 * main-thread and worker-thread maps empty, and sets initCall. initCall flags the operation if the
 * handler reports either key. The getters return the shared static maps and initCall.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class FilterCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * Same effect as markFilterDirtyOnIntensity. The cast throws ClassCastException if obj is not
     * a RoxFilterOperation.
     */
    private static void markFilterDirtyOnFilter(CallHandler callHandler, Object obj, boolean z) {
        ((RoxFilterOperation) obj).flagAsDirty();
    }

    private static void markFilterDirtyOnIntensity(CallHandler callHandler, Object obj, boolean z) {
        ((RoxFilterOperation) obj).flagAsDirty();
    }

    private static void markFilterDirtyIfChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxFilterOperation roxFilterOperation = (RoxFilterOperation) obj;
        // Short-circuit OR: if FILTER is reported, INTENSITY is not queried. Having both reported
        // still gives one flagAsDirty, and having neither gives none.
        if (callHandler.hasEvent("FilterSettings.FILTER") || callHandler.hasEvent("FilterSettings.INTENSITY")) {
            roxFilterOperation.flagAsDirty();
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
        treeMap.put("FilterSettings.FILTER", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                FilterCalls.markFilterDirtyOnFilter(callHandler, obj, z);
            }
        });
        // Goes through the field assigned at the block's start, so that assignment must stay
        // before this put.
        synchronyCalls.put("FilterSettings.INTENSITY", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                FilterCalls.markFilterDirtyOnIntensity(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                FilterCalls.markFilterDirtyIfChanged(callHandler, obj, z);
            }
        };
    }
}
