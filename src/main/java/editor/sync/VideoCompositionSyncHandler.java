/*
 * Registers the event handlers of VideoCompositionSettings: two synchronous handlers keyed by
 * event name, plus an init call. The main-thread and worker-thread maps stay empty.
 */
package editor.sync;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;

/**
 * A new source marks the composition for a refresh; once the source is probed, the composition
 * takes it as its first part.
 */
public class VideoCompositionSyncHandler implements CallRegistry {
   public static final TreeMap synchronyCalls = new TreeMap<>();
   public static final TreeMap mainThreadCalls = new TreeMap<>();
   public static final TreeMap workerThreadCalls = new TreeMap<>();
   public static CallRegistry.CallFunction initCall;

   static {
      // Each handler casts the bound object to VideoCompositionSettings, so this registry fits
      // only such instances.
      synchronyCalls.put("LoadSettings.SOURCE", (CallRegistry.CallFunction) (handler, object, flag) -> ((VideoCompositionSettings) object).markNeedsRefresh());
      synchronyCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallFunction) (handler, object, flag) -> ((VideoCompositionSettings) object).updateParts());
      // On binding, the parts are updated at once if source info was already seen, so an instance
      // bound after probing still gets its parts.
      initCall = (handler, object, flag) -> applyAll(handler, object, flag);
   }

   private static void applyAll(CallHandler handler, Object object, boolean flag) {
      if (handler.hasEvent("LoadState.SOURCE_INFO")) {
         ((VideoCompositionSettings) object).updateParts();
      }
   }

   /**
    * The getters return the shared static maps, so every instance exposes the same handlers.
    */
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
