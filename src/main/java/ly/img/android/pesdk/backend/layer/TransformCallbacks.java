/*
 * Routes two state events to a TextLayer. "TransformSettings.HORIZONTAL_FLIP" is handled
 * synchronously by passing TransformSettings to syncTransformSettings.
 * "EditorShowState.TRANSFORMATION" is delivered on the main thread to
 * onWorldTransformationChanged. The init callback checks both events. It posts the transformation
 * update to the main thread through TransformChangeRunnable and runs the flip sync at once on the
 * calling thread.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformCallbacks implements CallRegistry {

    /**
     * Static maps keyed by event name. The synchronous and main-thread maps get one entry each;
     * the worker map stays empty.
     */
    public final static TreeMap synchronyCallMap = new TreeMap();
    public final static TreeMap mainThreadCallMap = new TreeMap();
    public final static TreeMap workerThreadCallMap = new TreeMap();
    public static CallRegistry.CallFunction initCallback;
    static {
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> onHorizontalFlip(observer, object, calledOnUI);
            synchronyCallMap.put("TransformSettings.HORIZONTAL_FLIP", lambda);
        }
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> onTransformationChanged(observer, object, calledOnUI);
            mainThreadCallMap.put("EditorShowState.TRANSFORMATION", lambda);
        }
        initCallback = (observer, object, calledOnUI) -> handleEvents(observer, object, calledOnUI);

    }

    private static void onHorizontalFlip(CallHandler observer, Object object, boolean calledOnUI) {
        final TextLayer textLayer = (TextLayer) object;
        TransformSettings transformSettings = observer.getStateModel(TransformSettings.class);

        textLayer.syncTransformSettings(transformSettings);
    }

    private static void onTransformationChanged(CallHandler observer, Object object, boolean calledOnUI) {
        final TextLayer textLayer = (TextLayer) object;
        EditorShowState editorShowState = observer.getStateModel(EditorShowState.class);

        textLayer.onWorldTransformationChanged(editorShowState);
    }
    /**
     * Because the transformation update is queued, the flip sync that follows can run before it.
     */
    private static void handleEvents(CallHandler observer, Object object, boolean calledOnUI) {
        final TextLayer textLayer = (TextLayer) object;
        if(observer.hasEvent("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new TransformChangeRunnable(textLayer, observer));
        }
        if(observer.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {textLayer.syncTransformSettings(observer.getStateModel(TransformSettings.class));
        }
    }

    @Override
    public CallRegistry.CallFunction getInitCall() {
        return initCallback;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCallMap;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCallMap;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCallMap;
    }
}
