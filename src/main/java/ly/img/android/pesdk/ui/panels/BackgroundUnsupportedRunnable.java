/*
 * Counterpart of BackgroundSupportedRunnable, queued for a flagged IS_UNSUPPORTED event; run calls
 * disable on the held panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class BackgroundUnsupportedRunnable
extends ThreadUtils.ThreadTask {
    public final MenuToolPanel panel;

    public BackgroundUnsupportedRunnable(MenuToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.disable();
    }
}
