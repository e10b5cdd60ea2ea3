/*
 * Wraps one call to the trim panel's onTimeChanged so TrimPanelCalls.handleChanges can post it to
 * the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public class PanelRefreshRunnable extends ThreadUtils.ThreadTask {
  private final VideoCompositionTrimToolPanel panel;

  public PanelRefreshRunnable(VideoCompositionTrimToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.onTimeChanged();
  }
}
