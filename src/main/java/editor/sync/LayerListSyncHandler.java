/*
 * Links "EditorShowState.IMAGE_RECT" to LayerListSettings.applyLayerRects, fed with the
 * EditorShowState the CallHandler supplies. The entry is in mainThreadCalls. The init call covers
 * a handler that already has the event by posting a LayerListTask to the main thread. Only the
 * main-thread table has an entry, and the getters return the static maps themselves.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerListSyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls = new TreeMap<>();
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      // applyLayerRects receives the EditorShowState held by the handler, not the event object.
      mainThreadCalls.put("EditorShowState.IMAGE_RECT", (CallRegistry.CallFunction) (handler, object, flag) -> applyImageRect(handler, object, flag));
      workerThreadCalls = new TreeMap<>();
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   private static void applyImageRect(CallHandler handler, Object object, boolean flag) {
      ((LayerListSettings)object).applyLayerRects((EditorShowState)handler.getStateModel(EditorShowState.class));
   }

   private static void applyAll(CallHandler handler, Object object, boolean flag) {
      LayerListSettings settings = (LayerListSettings)object;
      // The task keeps the handler rather than a looked-up state, so getStateModel is called on
      // the main thread when the task runs, not here.
      if (handler.hasEvent("EditorShowState.IMAGE_RECT")) {
         // Posted so that applyLayerRects stays on the main thread, as the mainThreadCalls entry requires.
         ThreadUtils.runOnMainThread(new LayerListTask(settings, handler));
      }
   }

   @Override
   public CallRegistry.CallFunction getInitCall() {
      return initCall;
   }

   @Override
   public Map getMainThreadCalls() {
      return mainThreadCalls;
   }

   @Override
   public Map getSynchronyCalls() {
      return synchronyCalls;
   }

   @Override
   public Map getWorkerThreadCalls() {
      return workerThreadCalls;
   }
}
