/*
 * Queued by TextOptionToolPanelCalls' init call when the layer list or selected layer is flagged;
 * run refreshes the panel's quick toggle states.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerListRunnable
extends ThreadUtils.ThreadTask {
    public final TextOptionToolPanel panel;

    public LayerListRunnable(TextOptionToolPanel textOptionToolPanel) {
        this.panel = textOptionToolPanel;
    }

    @Override
    public void run() {
        this.panel.updateQuickToggleStates();
    }
}
