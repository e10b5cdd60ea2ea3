/*
 * Links RoxLayerCombineOperation to five event keys spanning canvas mode, history creation, the
 * layer list, the layer preview and transformation. In the synchrony map each key has its own
 * function, and all five functions only call flagAsDirty. initCall flags the operation if the
 * handler reports any one of the five. The main-thread and worker-thread maps are empty. The
 * getters return the shared static maps and initCall.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class LayerCombineCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * All five markLayerDirtyOn... methods have the same body, so which key fired makes no
     * difference to the operation; each casts obj unchecked.
     */
    private static void markLayerDirtyOnCanvasMode(CallHandler callHandler, Object obj, boolean z) {
        ((RoxLayerCombineOperation) obj).flagAsDirty();
    }

    private static void markLayerDirtyOnHistory(CallHandler callHandler, Object obj, boolean z) {
        ((RoxLayerCombineOperation) obj).flagAsDirty();
    }

    private static void markLayerDirtyOnLayerList(CallHandler callHandler, Object obj, boolean z) {
        ((RoxLayerCombineOperation) obj).flagAsDirty();
    }

    private static void markLayerDirtyOnPreview(CallHandler callHandler, Object obj, boolean z) {
        ((RoxLayerCombineOperation) obj).flagAsDirty();
    }

    private static void markLayerDirtyOnTransform(CallHandler callHandler, Object obj, boolean z) {
        ((RoxLayerCombineOperation) obj).flagAsDirty();
    }

    private static void markLayerDirtyIfChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxLayerCombineOperation roxLayerCombineOperation = (RoxLayerCombineOperation) obj;
        // Tests the keys left to right and stops at the first one reported. For example, if only
        // TransformSettings.TRANSFORMATION is reported, four hasEvent calls return false and the
        // fifth returns true, giving one flagAsDirty. Any key added to the synchrony map that
        // should also catch up at init must be added here as well.
        if (callHandler.hasEvent("EditorShowState.CANVAS_MODE") || callHandler.hasEvent("HistoryState.HISTORY_CREATED") || callHandler.hasEvent("LayerListSettings.LAYER_LIST") || callHandler.hasEvent("LayerListSettings.PREVIEW_DIRTY") || callHandler.hasEvent("TransformSettings.TRANSFORMATION")) {
            roxLayerCombineOperation.flagAsDirty();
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
        // The local alias and the field refer to one TreeMap. Later puts go through the field,
        // which this line has just assigned.
        TreeMap treeMap = new TreeMap();
        synchronyCalls = treeMap;
        treeMap.put("EditorShowState.CANVAS_MODE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyOnCanvasMode(callHandler, obj, z);
            }
        });
        synchronyCalls.put("HistoryState.HISTORY_CREATED", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyOnHistory(callHandler, obj, z);
            }
        });
        synchronyCalls.put("LayerListSettings.LAYER_LIST", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyOnLayerList(callHandler, obj, z);
            }
        });
        synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyOnPreview(callHandler, obj, z);
            }
        });
        synchronyCalls.put("TransformSettings.TRANSFORMATION", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyOnTransform(callHandler, obj, z);
            }
        });
        // Empty maps rather than null, so a caller of the getters always receives a Map.
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LayerCombineCalls.markLayerDirtyIfChanged(callHandler, obj, z);
            }
        };
    }
}
