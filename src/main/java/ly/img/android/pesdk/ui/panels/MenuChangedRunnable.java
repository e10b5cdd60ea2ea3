package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Carries a menu refresh to the main thread for handleChanges: one onMenuChanged call on the
 * composition trim panel or on the audio overlay panel.
 */
public class MenuChangedRunnable extends ThreadUtils.ThreadTask {
  private final CallHandler handler;
  private final VideoCompositionTrimToolPanel panel;
  private final AudioOverlayOptionsToolPanel audioPanel;

  public MenuChangedRunnable(VideoCompositionTrimToolPanel panel, CallHandler handler) {
    this.panel = panel;
    this.audioPanel = null;
    this.handler = handler;
  }

  public MenuChangedRunnable(AudioOverlayOptionsToolPanel panel, CallHandler handler) {
    this.panel = null;
    this.audioPanel = panel;
    this.handler = handler;
  }

  @Override
  public void run() {
    // HistoryState is fetched when the task runs, not when it was posted.
    HistoryState historyState = (HistoryState) handler.getSettings(HistoryState.class);
    if (panel != null) {
      panel.onMenuChanged(historyState);
    } else {
      audioPanel.onMenuChanged(historyState);
    }
  }
}
