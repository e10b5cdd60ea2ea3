/*
 * Task queued by AdjustmentToolPanelCalls' init call when a color-adjustment revert is flagged;
 * run asks the held panel to update its seek slider.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentRevertRunnable
extends ThreadUtils.ThreadTask {
    public final AdjustmentToolPanel panel;

    public AdjustmentRevertRunnable(AdjustmentToolPanel adjustmentToolPanel) {
        this.panel = adjustmentToolPanel;
    }

    @Override
    public void run() {
        this.panel.updateSeekSlider();
    }
}
