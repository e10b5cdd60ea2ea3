/*
 * Task queued by MenuToolPanelCalls' init call when background removal is flagged as supported;
 * run calls enable on the held panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class BackgroundSupportedRunnable
extends ThreadUtils.ThreadTask {
    public final MenuToolPanel panel;

    public BackgroundSupportedRunnable(MenuToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.enable();
    }
}
