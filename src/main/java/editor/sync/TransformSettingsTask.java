package editor.sync;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Lets applyAll fit the image again on the main thread, as the flip and rotation entries do.
 */
public class TransformSettingsTask extends ThreadUtils.ThreadTask {
   public final EditorShowState state;
   public final CallHandler handler;

   public TransformSettingsTask(EditorShowState state, CallHandler handler) {
      this.state = state;
      this.handler = handler;
   }

   @Override
   public void run() {
      // TransformSettings is looked up when the task runs, not when it is created.
      this.state.resetZoom(false);
   }
}
