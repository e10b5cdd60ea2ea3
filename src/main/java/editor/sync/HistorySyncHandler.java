/*
 * Links the event key "LoadSettings.SOURCE" to HistoryState.applyPendingClasses. The key sits in
 * mainThreadCalls. The init call checks the handler for that event and, if it is present, posts a
 * HistoryTask through ThreadUtils.runOnMainThread so the same method runs there. The synchrony and
 * worker tables stay empty. Each getter hands back the shared static map itself, so callers see
 * and change one table for all instances.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistorySyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls = new TreeMap<>();
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      mainThreadCalls.put("LoadSettings.SOURCE", (CallRegistry.CallFunction) (handler, object, flag) -> applySource(handler, object, flag));
      workerThreadCalls = new TreeMap<>();
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   private static void applySource(CallHandler handler, Object object, boolean flag) {
      ((HistoryState)object).applyPendingClasses();
   }

   private static void applyAll(CallHandler handler, Object object, boolean flag) {
      // The cast comes first, so an object that is not a HistoryState fails even when the event is
      // absent.
      HistoryState state = (HistoryState)object;
      if (handler.hasEvent("LoadSettings.SOURCE")) {
         // Posted so that applyPendingClasses stays on the main thread, as the mainThreadCalls entry requires.
         ThreadUtils.runOnMainThread(new HistoryTask(state));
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
