/*
 * Links RoxLoadOperation to a single event, EditorShowState.IMAGE_RECT. This is registered in the
 * worker-thread map, not the synchrony map, so the synchrony and main-thread maps stay empty. On
 * that event, the source is loaded only when the boolean argument is false. initCall does nothing
 * but the cast.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class LoadCalls implements CallRegistry {
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * The handler is not read; the boolean alone decides.
     */
    private static void loadImageRect(CallHandler callHandler, Object obj, boolean z) {
        RoxLoadOperation roxLoadOperation = (RoxLoadOperation) obj;
        // A call with true is skipped entirely, and a call with false triggers loadSource.
        if (!z) {
            roxLoadOperation.loadSource();
        }
    }

    /**
     * Its only effect is the cast, which throws ClassCastException if obj is not a
     * RoxLoadOperation.
     */
    private static void noopLoad(CallHandler callHandler, Object obj, boolean z) {
        RoxLoadOperation roxLoadOperation = (RoxLoadOperation) obj;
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
        mainThreadCalls = new TreeMap();
        // The one worker-thread entry among the load registrations; the other two maps are left
        // empty.
        TreeMap treeMap2 = new TreeMap();
        workerThreadCalls = treeMap2;
        treeMap2.put("EditorShowState.IMAGE_RECT", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LoadCalls.loadImageRect(callHandler, obj, z);
            }
        });
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                LoadCalls.noopLoad(callHandler, obj, z);
            }
        };
    }
}
