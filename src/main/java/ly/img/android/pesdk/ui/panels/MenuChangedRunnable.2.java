package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Carries the panel and the handler to the main thread for one onMenuChanged call.
 */
public class MenuChangedRunnable extends ThreadUtils.ThreadTask {
    public final AudioOverlayOptionsToolPanel panel;
    public final CallHandler handler;

    public MenuChangedRunnable(AudioOverlayOptionsToolPanel panel, CallHandler handler) {
        this.panel = panel;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The HistoryState model is looked up when the task runs, not when it is posted.
        panel.onMenuChanged(handler.getModel(HistoryState.class));
    }
}
