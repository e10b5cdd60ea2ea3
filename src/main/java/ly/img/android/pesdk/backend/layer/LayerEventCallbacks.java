/*
 * Routes three state events to a BrushLayer. The synchronous map sends
 * "EditorShowState.CANCELED_LAYER_EVENT" to onLayerEventCanceled and "LoadState.SOURCE_INFO" to
 * onSourceInfoChanged. The main-thread map sends "EditorShowState.TRANSFORMATION" to
 * onWorldTransformationChanged with the current EditorShowState. The init callback, handleEvents,
 * checks each event on the call handler and follows the same thread split: the transformation call
 * is posted to the main thread through WorldTransformRunnable, and the other two run at once on
 * the calling thread. The maps are static and shared by all instances.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerEventCallbacks implements CallRegistry {

    /**
     * Keyed by event name in string order. The synchronous map gets two entries and the
     * main-thread map one; the worker map stays empty.
     */
    public final static TreeMap synchronyCallMap = new TreeMap();
    public final static TreeMap mainThreadCallMap = new TreeMap();
    public final static TreeMap workerThreadCallMap = new TreeMap();
    public static CallRegistry.CallFunction initCallback;
    static {
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> onCanceledLayerEvent(observer, object, calledOnUI);
            synchronyCallMap.put("EditorShowState.CANCELED_LAYER_EVENT", lambda);
        }
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> onTransformationChanged(observer, object, calledOnUI);
            mainThreadCallMap.put("EditorShowState.TRANSFORMATION", lambda);
        }
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> onSourceInfo(observer, object, calledOnUI);
            synchronyCallMap.put("LoadState.SOURCE_INFO", lambda);
        }
        initCallback = (observer, object, calledOnUI) -> handleEvents(observer, object, calledOnUI);

    }

    private static void onCanceledLayerEvent(CallHandler observer, Object object, boolean calledOnUI) {
        final BrushLayer brushLayer = (BrushLayer) object;
        brushLayer.onLayerEventCanceled();
    }
    private static void onSourceInfo(CallHandler observer, Object object, boolean calledOnUI) {
        final BrushLayer brushLayer = (BrushLayer) object;
        brushLayer.onSourceInfoChanged();
    }

    /**
     * Registered in the main-thread map, so the EditorShowState is read on the main thread when
     * the event is delivered.
     */
    private static void onTransformationChanged(CallHandler observer, Object object, boolean calledOnUI) {
        final BrushLayer brushLayer = (BrushLayer) object;
        EditorShowState editorShowState = observer.getStateModel(EditorShowState.class);

        brushLayer.onWorldTransformationChanged(editorShowState);
    }

    /**
     * Used as the init call; each event that is present fires its handler. The transformation
     * update is queued, so it can run after the other two, which execute during this call.
     */
    public static void handleEvents(CallHandler observer, Object object, boolean calledOnUI) {
        final BrushLayer brushLayer = (BrushLayer) object;

        if(observer.hasEvent("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new WorldTransformRunnable(brushLayer, observer));
        }
        if(observer.hasEvent("EditorShowState.CANCELED_LAYER_EVENT")) {brushLayer.onLayerEventCanceled();
        }
        if(observer.hasEvent("LoadState.SOURCE_INFO")) {brushLayer.onSourceInfoChanged();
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
