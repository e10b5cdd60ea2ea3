package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Defers TransformToolPanel.updateFlip to whichever thread runs this task.
 */
public class FlipRunnable extends ThreadUtils.ThreadTask {
    public final TransformToolPanel panel;

    public FlipRunnable(TransformToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateFlip();
    }
}
