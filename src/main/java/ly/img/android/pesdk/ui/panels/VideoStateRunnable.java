/*
 * Queued by VideoTrimToolPanelCalls' init call when video start or stop is flagged; run calls
 * updatePlayToggle on the held panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoStateRunnable
extends ThreadUtils.ThreadTask {
    public final VideoTrimToolPanel panel;

    public VideoStateRunnable(VideoTrimToolPanel videoTrimToolPanel) {
        this.panel = videoTrimToolPanel;
    }

    @Override
    public void run() {
        this.panel.updatePlayToggle();
    }
}
