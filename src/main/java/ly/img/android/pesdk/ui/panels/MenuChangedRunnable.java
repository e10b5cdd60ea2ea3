package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Carries a menu refresh to the main thread for handleChanges.
 */
public class MenuChangedRunnable extends ThreadUtils.ThreadTask {
  private final CallHandler handler;
  private final VideoCompositionTrimToolPanel panel;

  public MenuChangedRunnable(VideoCompositionTrimToolPanel panel, CallHandler handler) {
    this.panel = panel;
    this.handler = handler;
  }

  @Override
  public void run() {
    // HistoryState is fetched when the task runs, not when it was posted.
    panel.onMenuChanged((HistoryState) handler.getSettings(HistoryState.class));
  }
}
