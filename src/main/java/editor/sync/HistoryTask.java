package editor.sync;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Wraps applyPendingClasses so that ThreadUtils can run it on the main thread.
 */
public class HistoryTask extends ThreadUtils.ThreadTask {
   public final HistoryState state;

   public HistoryTask(HistoryState state) {
      this.state = state;
   }

   @Override
   public void run() {
      this.state.applyPendingClasses();
   }
}
