/*
 * Carries the settings and the handler to the main thread. run looks up the EditorShowState only
 * then, so applyLayerRects gets whatever state model the handler returns at that moment, not when
 * the task was built.
 */
package editor.sync;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Lets applyAll run applyLayerRects on the main thread, as the image-rect entry does.
 */
public class LayerListTask extends ThreadUtils.ThreadTask {
   public final LayerListSettings settings;
   public final CallHandler handler;

   public LayerListTask(LayerListSettings settings, CallHandler handler) {
      this.settings = settings;
      this.handler = handler;
   }

   @Override
   public void run() {
      this.settings.applyLayerRects((EditorShowState)this.handler.getStateModel(EditorShowState.class));
   }
}
