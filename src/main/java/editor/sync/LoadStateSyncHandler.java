/*
 * Routes two events, "EditorShowState.IS_READY" and "LoadSettings.SOURCE", to the same action:
 * LoadState.scheduleSourceLoad with the EditorShowState taken from the CallHandler. Both sit in
 * synchronyCalls, and the main-thread and worker tables are empty. Unlike the other handlers here,
 * the init call does its work in place instead of posting a task.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

public class LoadStateSyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls;
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      synchronyCalls.put("EditorShowState.IS_READY", (CallRegistry.CallFunction) (handler, object, flag) -> applyReady(handler, object, flag));
      synchronyCalls.put("LoadSettings.SOURCE", (CallRegistry.CallFunction) (handler, object, flag) -> applySource(handler, object, flag));
      mainThreadCalls = new TreeMap<>();
      workerThreadCalls = new TreeMap<>();
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   /**
    * Identical to applySource, so either event leads to the same scheduling call.
    */
   private static void applyReady(CallHandler handler, Object object, boolean flag) {
      ((LoadState)object).scheduleSourceLoad((EditorShowState)handler.getStateModel(EditorShowState.class));
   }

   private static void applySource(CallHandler handler, Object object, boolean flag) {
      ((LoadState)object).scheduleSourceLoad((EditorShowState)handler.getStateModel(EditorShowState.class));
   }

   private static void applyAll(CallHandler handler, Object object, boolean flag) {
      LoadState state = (LoadState)object;
      // Either event is enough, and when both are present scheduleSourceLoad is still called only
      // once. hasEvent is not asked about SOURCE when IS_READY is found.
      if (handler.hasEvent("EditorShowState.IS_READY") || handler.hasEvent("LoadSettings.SOURCE")) {
         state.scheduleSourceLoad((EditorShowState)handler.getStateModel(EditorShowState.class));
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
