/*
 * Queued once by MenuToolPanelCalls' init call for any flagged refresh key; run calls
 * refreshItemStates on the held panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class MenuToolPanelRefreshRunnable
extends ThreadUtils.ThreadTask {
    public final MenuToolPanel panel;

    public MenuToolPanelRefreshRunnable(MenuToolPanel menuToolPanel) {
        this.panel = menuToolPanel;
    }

    @Override
    public void run() {
        this.panel.refreshItemStates();
    }
}
