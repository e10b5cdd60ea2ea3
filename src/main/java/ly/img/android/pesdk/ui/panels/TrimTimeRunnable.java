/*
 * Queued once by VideoTrimToolPanelCalls' init call for any flagged presentation, start or end
 * time; run refreshes the panel's time labels.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TrimTimeRunnable
extends ThreadUtils.ThreadTask {
    public final VideoTrimToolPanel panel;

    public TrimTimeRunnable(VideoTrimToolPanel videoTrimToolPanel) {
        this.panel = videoTrimToolPanel;
    }

    @Override
    public void run() {
        this.panel.updateTimeLabels();
    }
}
