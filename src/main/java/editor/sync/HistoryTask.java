package editor.sync;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Wraps p0 so that ThreadUtils can run it on the main thread.
 */
public class HistoryTask extends ThreadUtils.f_2 {
   public final HistoryState state;

   public HistoryTask(HistoryState state) {
      this.state = state;
   }

   @Override
   public void run() {
      this.state.p0();
   }
}
