/*
 * Binds one state event to a ColorPipetteLayer. The synchronous map ties
 * "EditorShowState.IMAGE_RECT" to a handler that reads EditorShowState from the call handler and
 * passes it to initPosition on the layer given as object. The init callback does the same, but
 * only when the call handler reports that event. The main-thread and worker-thread maps stay
 * empty. Every getter returns a static field, so all instances share the same maps.
 */
package ly.img.android.pesdk.backend.layer;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class CropLayerCallbacks implements CallRegistry {

    /**
     * Keyed by event name; TreeMap keeps the keys in string order. Only this synchronous map gets
     * an entry, in the static block below.
     */
    public final static TreeMap synchronyCallMap = new TreeMap();
    public final static TreeMap mainThreadCallMap = new TreeMap();
    public final static TreeMap workerThreadCallMap = new TreeMap();
    public static CallRegistry.CallFunction initCallback;
    static {
        {
            CallRegistry.CallFunction lambda = (observer, object, calledOnUI) -> handleImageRect(observer, object, calledOnUI);
            synchronyCallMap.put("EditorShowState.IMAGE_RECT", lambda);
        }
        initCallback = (observer, object, calledOnUI) -> handleImageRectIfPresent(observer, object, calledOnUI);

    }

    /**
     * The cast throws ClassCastException if the registered object is not a ColorPipetteLayer.
     */
    private static void handleImageRect(CallHandler observer, Object object, boolean calledOnUI) {
        final ColorPipetteLayer colorPipetteLayer = (ColorPipetteLayer) object;
        EditorShowState editorShowState = observer.getStateModel(EditorShowState.class);

        colorPipetteLayer.initPosition(editorShowState);
    }

    /**
     * Guarded form used as the init call, so initPosition runs only when the IMAGE_RECT event is
     * present.
     */
    private static void handleImageRectIfPresent(CallHandler observer, Object object, boolean calledOnUI) {
        final ColorPipetteLayer colorPipetteLayer = (ColorPipetteLayer) object;
        if(observer.hasEvent("EditorShowState.IMAGE_RECT")) {EditorShowState editorShowState = observer.getStateModel(EditorShowState.class);
            colorPipetteLayer.initPosition(editorShowState);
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
