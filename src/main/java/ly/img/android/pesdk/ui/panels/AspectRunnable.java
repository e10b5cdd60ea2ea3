/*
 * Task that calls updateAspect on its TransformToolPanel when run; TransformToolPanelCalls posts
 * it to the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class AspectRunnable extends ThreadUtils.ThreadTask {
    public final TransformToolPanel panel;

    public AspectRunnable(TransformToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateAspect();
    }
}
