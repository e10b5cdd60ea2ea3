package editor.sync;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Lets applyAll fit the aspect to the source on the main thread, as the source-info entry does.
 */
public class TransformLoadTask extends ThreadUtils.ThreadTask {
   public final TransformSettings settings;
   public final CallHandler handler;

   public TransformLoadTask(TransformSettings settings, CallHandler handler) {
      this.settings = settings;
      this.handler = handler;
   }

   @Override
   public void run() {
      // LoadState is looked up when the task runs, not when it is created.
      this.settings.setCropAspect(this.settings.getCropAspect());
   }
}
