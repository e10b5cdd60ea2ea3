/*
 * Links "LoadState.SOURCE_INFO" to TransformSettings by setting its crop aspect to the value it
 * already holds. That entry is in mainThreadCalls. When the handler already has the event, the
 * init call posts a TransformLoadTask that does the same on the main thread. The synchrony and
 * worker tables stay empty, and the getters return the shared static maps.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformLoadSyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls = new TreeMap<>();
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      // The configured aspect is fitted to the new source.
      mainThreadCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallFunction) (handler, object, flag) -> applySourceInfo(handler, object, flag));
      workerThreadCalls = new TreeMap<>();
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   /**
    * The aspect is read and passed straight back to setCropAspect, so the value does not change;
    * only the setter's own work on it runs again.
    */
   private static void applySourceInfo(CallHandler handler, Object object, boolean flag) {
      ((TransformSettings)object).setCropAspect(((TransformSettings)object).getCropAspect());
   }

   private static void applyAll(CallHandler handler, Object object, boolean flag) {
      TransformSettings settings = (TransformSettings)object;
      if (handler.hasEvent("LoadState.SOURCE_INFO")) {
         // Posted so that the aspect is applied on the main thread, as the mainThreadCalls entry requires.
         ThreadUtils.runOnMainThread(new TransformLoadTask(settings, handler));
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
