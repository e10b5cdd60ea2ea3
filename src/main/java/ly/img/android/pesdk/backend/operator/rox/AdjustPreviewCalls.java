/*
 * Links RoxAdjustOperation to the event key ColorAdjustmentSettings.PREVIEW_DIRTY. The static
 * block builds three maps keyed by event name, of which only the synchrony map gets an entry, and
 * it also sets initCall. The getters return those shared static objects. Both the mapped function
 * and initCall end in flagAsDirty: the first does so on every call, and the second only when the
 * handler's hasEvent reports the key.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class AdjustPreviewCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * Casts with no check, so obj must be a RoxAdjustOperation or the call throws
     * ClassCastException; the handler and flag arguments are not read.
     */
    private static void markAdjustDirty(CallHandler callHandler, Object obj, boolean z) {
        ((RoxAdjustOperation) obj).flagAsDirty();
    }

    private static void markAdjustDirtyOnPreview(CallHandler callHandler, Object obj, boolean z) {
        RoxAdjustOperation roxAdjustOperation = (RoxAdjustOperation) obj;
        // Unlike markAdjustDirty, this path asks the handler first; if it does not report
        // PREVIEW_DIRTY, the operation is left untouched.
        if (callHandler.hasEvent("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
            roxAdjustOperation.flagAsDirty();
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
        treeMap.put("ColorAdjustmentSettings.PREVIEW_DIRTY", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                AdjustPreviewCalls.markAdjustDirty(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                AdjustPreviewCalls.markAdjustDirtyOnPreview(callHandler, obj, z);
            }
        };
    }
}
