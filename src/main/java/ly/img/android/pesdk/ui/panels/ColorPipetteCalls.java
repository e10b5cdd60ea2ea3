/*
 * Registers how the "ColorPipetteState.COLOR" event reaches a color option panel. The main-thread
 * table maps the event to setPipetteColor. The init call runs the same method once on the main
 * thread when the handler already holds that event. The synchrony and worker-thread tables stay
 * empty, and each getter returns its shared static map directly.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class ColorPipetteCalls implements CallRegistry {
    public static final TreeMap<String, CallRegistry.CallFunction> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.CallFunction> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallRegistry.CallFunction> workerThreadCalls = new TreeMap<>();
    /**
     * Casts obj to ColorOptionToolPanel, so this registry only works for that panel type; the
     * third argument is not read.
     */
    public static CallRegistry.CallFunction initCall = (callHandler, obj, z) -> {
        ColorOptionToolPanel colorOptionToolPanel = (ColorOptionToolPanel) obj;
        if (callHandler.hasEvent("ColorPipetteState.COLOR")) {
            ThreadUtils.runOnMainThread(new PipetteColorTask(colorOptionToolPanel));
        }
    };

    static {
        mainThreadCalls.put("ColorPipetteState.COLOR", (callHandler, obj, z) -> ((ColorOptionToolPanel) obj).setPipetteColor());
    }

    /**
     * Wraps one panel so that its setPipetteColor call can be queued through
     * ThreadUtils.runOnMainThread.
     */
    public static class PipetteColorTask extends ThreadUtils.ThreadTask {
        public final ColorOptionToolPanel panel;

        public PipetteColorTask(ColorOptionToolPanel colorOptionToolPanel) {
            this.panel = colorOptionToolPanel;
        }

        @Override
        public void run() {
            this.panel.setPipetteColor();
        }
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public CallRegistry.CallFunction getInitCall() {
        return initCall;
    }
}
