/*
 * Ties five events to one effect, EditorShowState.resetZoom(false), spread over the three tables.
 * The state revert is in synchronyCalls, horizontal flip and rotation are in mainThreadCalls, and
 * size change and source info are in workerThreadCalls. A revert does not reset at once; it hands
 * the state and revertedCall to CallHandler.scheduleCall with 30, so the reset happens when the
 * handler invokes the callback. The init call replays whichever of these events the handler
 * already has, posting the flip and rotation case to the main thread through
 * TransformSettingsTask.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformSyncHandler implements CallRegistry {
   /**
    * A shared callback passed to scheduleCall, so a deferred revert ends in resetZoom.
    */
   public static final CallHandler.EventCallback revertedCall = (handler, object) -> resetState(handler, object);
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls;
   public static final TreeMap workerThreadCalls;
   public static CallRegistry.CallFunction initCall;

   static {
      synchronyCalls.put("TransformSettings.STATE_REVERTED", (CallRegistry.CallFunction) (handler, object, flag) -> applyReverted(handler, object, flag));
      mainThreadCalls = new TreeMap<>();
      mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (CallRegistry.CallFunction) (handler, object, flag) -> applyFlip(handler, object, flag));
      mainThreadCalls.put("TransformSettings.ROTATION", (CallRegistry.CallFunction) (handler, object, flag) -> applyRotation(handler, object, flag));
      workerThreadCalls = new TreeMap<>();
      workerThreadCalls.put("EditorShowState.CHANGE_SIZE", (CallRegistry.CallFunction) (handler, object, flag) -> applySizeChange(handler, object, flag));
      workerThreadCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallFunction) (handler, object, flag) -> applySourceInfo(handler, object, flag));
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   public static void resetState(CallHandler handler, Object object) {
      ((EditorShowState)object).resetZoom(false);
   }

   private static void applyReverted(CallHandler handler, Object object, boolean flag) {
      // The state travels with the callback as its object argument, which resetState casts back to
      // EditorShowState.
      handler.scheduleCall(30, (EditorShowState)object, TransformSyncHandler.revertedCall);
   }

   /**
    * Flip and rotation both fit the image again (resetZoom) when the call runs.
    */
   private static void applyFlip(CallHandler handler, Object object, boolean flag) {
      ((EditorShowState)object).resetZoom(false);
   }

   private static void applyRotation(CallHandler handler, Object object, boolean flag) {
      ((EditorShowState)object).resetZoom(false);
   }

   /**
    * Size change and source info reset the zoom directly, with no main-thread posting, matching
    * their place in workerThreadCalls.
    */
   public static void applySizeChange(CallHandler handler, Object object, boolean flag) {
      ((EditorShowState)object).resetZoom(false);
   }

   public static void applySourceInfo(CallHandler handler, Object object, boolean flag) {
      ((EditorShowState)object).resetZoom(false);
   }

   public static void applyAll(CallHandler handler, Object object, boolean flag) {
      EditorShowState state = (EditorShowState)object;
      if (handler.hasEvent("TransformSettings.ROTATION") || handler.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
         ThreadUtils.runOnMainThread(new TransformSettingsTask(state, handler));
      }

      // The three checks are independent. With ROTATION and CHANGE_SIZE both present, one
      // resetZoom is posted to the main thread and another runs right here, so the zoom is reset
      // twice. A revert would add a scheduled third.
      if (handler.hasEvent("EditorShowState.CHANGE_SIZE") || handler.hasEvent("LoadState.SOURCE_INFO")) {
         state.resetZoom(false);
      }

      if (handler.hasEvent("TransformSettings.STATE_REVERTED")) {
         handler.scheduleCall(30, state, TransformSyncHandler.revertedCall);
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
