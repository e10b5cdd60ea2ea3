/*
 * Task queued by AdjustmentToolPanelCalls' init call for any flagged history event. It keeps the
 * CallHandler so that HistoryState is fetched when run executes, not when the task is built, and
 * passes it to refreshItemStates.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryUpdateRunnable
extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final AdjustmentToolPanel panel;

    public HistoryUpdateRunnable(AdjustmentToolPanel adjustmentToolPanel, CallHandler callHandler) {
        this.panel = adjustmentToolPanel;
        this.handler = callHandler;
    }

    @Override
    public void run() {
        this.panel.refreshItemStates(this.handler.getStateModel(HistoryState.class));
    }
}
