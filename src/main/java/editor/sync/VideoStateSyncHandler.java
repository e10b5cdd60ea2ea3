/*
 * Keeps a VideoState in step with loading, trimming and export events. All seven keys live in
 * synchronyCalls, and each maps to one of three calls: resetVideo for a new source,
 * followTrimRange for source info and the four trim bounds, and playFromStart when an export
 * starts. The main-thread and worker tables stay empty. For events the handler already has, the
 * init call runs the same three calls directly, in a fixed order.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.VideoState;

public class VideoStateSyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls;
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      // TreeMap orders these keys by String comparison, so the table's order does not depend on
      // the order of these puts.
      synchronyCalls.put("EditorSaveState.EXPORT_START", (CallRegistry.CallFunction) (handler, object, flag) -> applyExportStart(handler, object, flag));
      synchronyCalls.put("LoadSettings.SOURCE", (CallRegistry.CallFunction) (handler, object, flag) -> applySourceLoad(handler, object, flag));
      synchronyCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallFunction) (handler, object, flag) -> applySourceInfo(handler, object, flag));
      synchronyCalls.put("TrimSettings.END_TIME", (CallRegistry.CallFunction) (handler, object, flag) -> applyEndTime(handler, object, flag));
      synchronyCalls.put("TrimSettings.MAX_TIME", (CallRegistry.CallFunction) (handler, object, flag) -> applyMaxTime(handler, object, flag));
      synchronyCalls.put("TrimSettings.MIN_TIME", (CallRegistry.CallFunction) (handler, object, flag) -> applyMinTime(handler, object, flag));
      synchronyCalls.put("TrimSettings.START_TIME", (CallRegistry.CallFunction) (handler, object, flag) -> applyStartTime(handler, object, flag));
      mainThreadCalls = new TreeMap<>();
      workerThreadCalls = new TreeMap<>();
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   private static void applyExportStart(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).playFromStart();
   }

   private static void applySourceLoad(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).resetVideo();
   }

   private static void applySourceInfo(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).followTrimRange();
   }

   /**
    * The end, max, min and start trim times and source info all lead to the same followTrimRange call.
    */
   private static void applyEndTime(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).followTrimRange();
   }

   private static void applyMaxTime(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).followTrimRange();
   }

   private static void applyMinTime(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).followTrimRange();
   }

   private static void applyStartTime(CallHandler handler, Object object, boolean flag) {
      ((VideoState)object).followTrimRange();
   }

   /**
    * Fixed order: resetVideo for a source load, then followTrimRange, then playFromStart for an export start.
    */
   public static void applyAll(CallHandler handler, Object object, boolean flag) {
      // For a handler holding LoadSettings.SOURCE, TrimSettings.END_TIME and
      // EditorSaveState.EXPORT_START, this calls resetVideo, then followTrimRange once, then
      // playFromStart. With only START_TIME and MAX_TIME, only followTrimRange runs.
      VideoState state = (VideoState)object;
      // The cast above happens first, so a wrong object type fails before any event is checked.
      if (handler.hasEvent("LoadSettings.SOURCE")) {
         state.resetVideo();
      }

      // Any of these five events triggers followTrimRange only once, even when several are present.
      if (handler.hasEvent("TrimSettings.START_TIME") || handler.hasEvent("TrimSettings.END_TIME") || handler.hasEvent("TrimSettings.MIN_TIME")
              || handler.hasEvent("TrimSettings.MAX_TIME") || handler.hasEvent("LoadState.SOURCE_INFO")) {
         state.followTrimRange();
      }

      // The export check does not depend on the earlier two, so an export event alone still calls
      // playFromStart.
      if (handler.hasEvent("EditorSaveState.EXPORT_START")) {
         state.playFromStart();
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
