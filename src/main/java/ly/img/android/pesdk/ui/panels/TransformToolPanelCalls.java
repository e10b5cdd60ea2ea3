/*
 * Maps TransformSettings aspect and horizontal-flip events to the matching update on a
 * TransformToolPanel through the main-thread table. It also supplies an init call that replays
 * those updates for settings already marked changed. The tables are static and shared by every
 * instance, and the synchrony and worker tables stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformToolPanelCalls implements CallRegistry {
    public static final TreeMap<String, CallFunction> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallFunction> workerThreadCalls = new TreeMap<>();
    public static CallFunction initCall;

    static {
        // The method references fit CallFunction because each target takes (CallHandler, Object,
        // boolean). The object is cast to TransformToolPanel inside, so any other object throws
        // ClassCastException.
        mainThreadCalls.put("TransformSettings.ASPECT", TransformToolPanelCalls::callAspect);
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", TransformToolPanelCalls::callFlip);
        initCall = TransformToolPanelCalls::initPanel;
    }

    private static void callAspect(final CallHandler handler, final Object object, boolean whileInit) {
        ((TransformToolPanel) object).updateAspect();
    }

    private static void callFlip(final CallHandler handler, final Object object, boolean whileInit) {
        ((TransformToolPanel) object).updateFlip();
    }

    // Re-applies already changed settings on the main thread.
    private static void initPanel(final CallHandler handler, final Object object, final boolean whileInit) {
        // Each changed setting posts its own task, flip before aspect. If neither setting is
        // changed nothing is posted, and if both are, two separate tasks are queued.
        if (handler.isChanged("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new FlipRunnable((TransformToolPanel) object));
        }
        if (handler.isChanged("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new AspectRunnable((TransformToolPanel) object));
        }
    }

    @Override
    public Map<String, CallFunction> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallFunction> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public CallFunction getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallFunction> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
