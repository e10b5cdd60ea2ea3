/*
 * Links RoxWatermarkOperation to four WatermarkSettings keys through the map held in
 * alignmentCalls, which getSynchronyCalls returns. ALIGNMENT and INSET both call invalidate, SIZE
 * calls markForRebuild, and IMAGE calls resetState. The main-thread and worker-thread maps stay
 * empty. initCall does nothing beyond casting its argument.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class WatermarkCalls implements CallRegistry {
    /**
     * Despite the name, it holds all four watermark keys, not only ALIGNMENT. It is the map
     * returned as the synchrony calls.
     */
    public static final TreeMap alignmentCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * Same body as insetWatermark. Alignment and inset changes both lead to invalidate.
     */
    private static void alignWatermark(CallHandler callHandler, Object obj, boolean z) {
        ((RoxWatermarkOperation) obj).invalidate();
    }

    private static void insetWatermark(CallHandler callHandler, Object obj, boolean z) {
        ((RoxWatermarkOperation) obj).invalidate();
    }

    /**
     * The only key routed to markForRebuild instead of invalidate.
     */
    private static void sizeWatermark(CallHandler callHandler, Object obj, boolean z) {
        ((RoxWatermarkOperation) obj).markForRebuild();
    }

    /**
     * An IMAGE change calls resetState, not invalidate or markForRebuild.
     */
    private static void watermarkImage(CallHandler callHandler, Object obj, boolean z) {
        ((RoxWatermarkOperation) obj).resetState();
    }

    /**
     * Its only effect is the cast, which throws ClassCastException for any other type. No settings
     * are read or applied here.
     */
    private static void applyWatermarkSettings(CallHandler callHandler, Object obj, boolean z) {
        RoxWatermarkOperation roxWatermarkOperation = (RoxWatermarkOperation) obj;
    }

    @Override
    public CallRegistry.CallFunction getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    /**
     * Returns alignmentCalls; there is no field named synchronyCalls in this class.
     */
    @Override
    public Map getSynchronyCalls() {
        return alignmentCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        // The local alias and alignmentCalls are the same TreeMap, so the later puts through the
        // field fill this map.
        TreeMap treeMap = new TreeMap();
        alignmentCalls = treeMap;
        treeMap.put("WatermarkSettings.ALIGNMENT", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                WatermarkCalls.alignWatermark(callHandler, obj, z);
            }
        });
        alignmentCalls.put("WatermarkSettings.IMAGE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                WatermarkCalls.watermarkImage(callHandler, obj, z);
            }
        });
        alignmentCalls.put("WatermarkSettings.INSET", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                WatermarkCalls.insetWatermark(callHandler, obj, z);
            }
        });
        alignmentCalls.put("WatermarkSettings.SIZE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                WatermarkCalls.sizeWatermark(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                WatermarkCalls.applyWatermarkSettings(callHandler, obj, z);
            }
        };
    }
}
