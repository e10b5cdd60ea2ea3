/*
 * Registers reactions for RoxScreenOperation in the synchrony map only, leaving the main-thread
 * and worker-thread maps empty. Two event keys share the same handler, markScreenDirty, which
 * flags the operation dirty. initCall checks the handler for the preview key alone. The getters
 * expose the shared static maps and initCall.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

/**
 * Ties RoxScreenOperation to EditorShowState.PREVIEW_DIRTY and to the colour pipette's moves (the
 * frame samples the photo under it). The synchrony map reacts when the
 * event fires, and initCall applies the same reaction if the handler already reports it.
 */
public class ScreenPreviewDirtyCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * Reached from both synchrony keys; it casts obj unchecked and flags it.
     */
    private static void markScreenDirty(CallHandler callHandler, Object obj, boolean z) {
        ((RoxScreenOperation) obj).flagAsDirty();
    }

    private static void markScreenDirtyOnPreview(CallHandler callHandler, Object obj, boolean z) {
        RoxScreenOperation roxScreenOperation = (RoxScreenOperation) obj;
        // Only PREVIEW_DIRTY is tested. A pending ColorPipetteState.POSITION on its own does not
        // flag the operation through initCall.
        if (callHandler.hasEvent("EditorShowState.PREVIEW_DIRTY")) {
            roxScreenOperation.flagAsDirty();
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
        treeMap.put("EditorShowState.PREVIEW_DIRTY", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                ScreenPreviewDirtyCalls.markScreenDirty(callHandler, obj, z);
            }
        });
        // A method reference needs a functional-interface target type. The raw TreeMap's put takes
        // Object, so this cast is what lets the line compile. The behaviour matches the anonymous
        // class above.
        treeMap.put("ColorPipetteState.POSITION", (CallRegistry.CallFunction) ScreenPreviewDirtyCalls::markScreenDirty);
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                ScreenPreviewDirtyCalls.markScreenDirtyOnPreview(callHandler, obj, z);
            }
        };
    }
}
