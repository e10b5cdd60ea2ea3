/*
 * Links RoxCropMaskOperation to two event keys, ProgressState.EXPORT_START and
 * TransformSettings.ASPECT. Each key maps in the synchrony map to its own function, and both
 * functions just flag the operation dirty. initCall flags it if the handler reports either key.
 * The main-thread and worker-thread maps stay empty, and the getters hand out the shared static
 * maps and initCall.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class CropMaskCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    private static void markCropDirtyIfChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxCropMaskOperation roxCropMaskOperation = (RoxCropMaskOperation) obj;
        // Either key is enough. The || short-circuits, so with ASPECT reported, EXPORT_START is
        // not checked. With both reported there is still a single flagAsDirty. With neither
        // reported nothing happens.
        if (callHandler.hasEvent("TransformSettings.ASPECT") || callHandler.hasEvent("ProgressState.EXPORT_START")) {
            roxCropMaskOperation.flagAsDirty();
        }
    }

    /**
     * Same body as markCropDirtyOnExportStart; the two exist so that each key has its own entry.
     */
    private static void markCropDirtyOnAspect(CallHandler callHandler, Object obj, boolean z) {
        ((RoxCropMaskOperation) obj).flagAsDirty();
    }

    private static void markCropDirtyOnExportStart(CallHandler callHandler, Object obj, boolean z) {
        ((RoxCropMaskOperation) obj).flagAsDirty();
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
        treeMap.put("ProgressState.EXPORT_START", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                CropMaskCalls.markCropDirtyOnExportStart(callHandler, obj, z);
            }
        });
        // Reads the static field, which is safe here only because it was assigned two statements
        // earlier. TreeMap sorts keys, so the order of the puts does not set iteration order:
        // "ProgressState..." still sorts before "TransformSettings...".
        synchronyCalls.put("TransformSettings.ASPECT", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                CropMaskCalls.markCropDirtyOnAspect(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                CropMaskCalls.markCropDirtyIfChanged(callHandler, obj, z);
            }
        };
    }
}
