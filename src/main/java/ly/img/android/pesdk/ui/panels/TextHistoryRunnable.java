/*
 * Text-panel counterpart of HistoryUpdateRunnable, queued for a flagged history event. When run
 * executes, it fetches HistoryState from the kept handler and passes it to updateUndoRedoStates.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextHistoryRunnable
extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final TextOptionToolPanel panel;

    public TextHistoryRunnable(TextOptionToolPanel textOptionToolPanel, CallHandler callHandler) {
        this.panel = textOptionToolPanel;
        this.handler = callHandler;
    }

    @Override
    public void run() {
        this.panel.updateUndoRedoStates(this.handler.getStateModel(HistoryState.class));
    }
}
