/*
 * Maps export, load, seek, playback and frame events onto RoxVideoCompositionOperation. The
 * synchrony map holds eight keys and the worker-thread map three, while the main-thread map is
 * empty. EditorSaveState.EXPORT_DONE appears in both maps: the synchrony entry refreshes the audio
 * state, and the worker entry schedules refreshAction, which later restarts playback through
 * refreshComposition. initCall resets textures only if the handler reports LoadSettings.SOURCE,
 * matching what the synchrony SOURCE entry does unconditionally.
 */
package ly.img.android.pesdk.backend.operator.rox;

import editor.model.CallRegistry;
import editor.model.CallHandler;

import java.util.Map;
import java.util.TreeMap;

public class VideoCompositionCalls implements CallRegistry {
    /**
     * A field initializer above the static block, so it is set before the block runs and is
     * non-null whenever onExportFinished reads it. It uses the two-argument EventCallback shape,
     * with no boolean.
     */
    public static final CallHandler.EventCallback refreshAction = new CallHandler.EventCallback() {
        public void call(CallHandler callHandler, Object obj) {
            VideoCompositionCalls.refreshComposition(callHandler, obj);
        }
    };
    public static final TreeMap synchronyCalls;
    public static final TreeMap mainThreadCalls;
    public static final TreeMap workerThreadCalls;
    public static CallRegistry.CallFunction initCall;

    /**
     * handleExportDone, handleVideoStop, handleSeekStart, handleSeekStop and handleVideoStart
     * share this one body, so each of those events ends in refreshAudioState.
     */
    private static void handleExportDone(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshAudioState();
    }

    /**
     * Public, unlike its private twins, but with the same effect.
     */
    public static void handleVideoStop(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshAudioState();
    }

    /**
     * Target of refreshAction, so it runs only through the handler's scheduled call, not from any
     * map directly.
     */
    private static void refreshComposition(CallHandler callHandler, Object obj) {
        ((RoxVideoCompositionOperation) obj).restartPlayback();
    }

    /**
     * The only synchrony handler making two calls: on each EXPORT_START it refreshes the audio
     * state and then resets the frame counter, in that order.
     */
    private static void handleExportStart(CallHandler callHandler, Object obj, boolean z) {
        RoxVideoCompositionOperation roxVideoCompositionOperation = (RoxVideoCompositionOperation) obj;
        roxVideoCompositionOperation.refreshAudioState();
        roxVideoCompositionOperation.resetFrameCounter();
    }

    /**
     * Same resetTextures as the guarded branch in onLoadSettingsChanged, but here it runs with no
     * hasEvent check.
     */
    private static void handleLoadSource(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).resetTextures();
    }

    /**
     * Reached through the worker-thread map on EditorShowState.RESUME.
     */
    public static void onEditorResume(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshBufferAndAudio();
    }

    /**
     * Reached through the worker-thread map on VideoCompositionSettings.VIDEO_LIST_CHANGED.
     */
    public static void onVideoListChanged(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).updatePlaybackPosition();
    }

    /**
     * Each REQUEST_NEXT_FRAME event advances exactly one frame.
     */
    private static void requestNextFrame(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).advanceFrame();
    }

    private static void handleSeekStart(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshAudioState();
    }

    private static void handleSeekStop(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshAudioState();
    }

    private static void handleVideoStart(CallHandler callHandler, Object obj, boolean z) {
        ((RoxVideoCompositionOperation) obj).refreshAudioState();
    }

    /**
     * Reached through the worker-thread entry for EXPORT_DONE. The cast happens here, so a wrong
     * type throws now rather than when the scheduled callback fires. The delay unit is whatever
     * scheduleCall uses.
     */
    public static void onExportFinished(CallHandler callHandler, Object obj, boolean z) {
        // Schedules the composition refresh with a delay of 1000.
        callHandler.scheduleCall(1000, (RoxVideoCompositionOperation) obj, refreshAction);
    }

    public static void onLoadSettingsChanged(CallHandler callHandler, Object obj, boolean z) {
        RoxVideoCompositionOperation roxVideoCompositionOperation = (RoxVideoCompositionOperation) obj;
        // Without a reported SOURCE event, initCall leaves the textures as they are.
        if (callHandler.hasEvent("LoadSettings.SOURCE")) {
            roxVideoCompositionOperation.resetTextures();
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

    static {
        // Keys are sorted by TreeMap. The order of the eight puts below has no effect on
        // iteration.
        TreeMap treeMap = new TreeMap();
        synchronyCalls = treeMap;
        treeMap.put("EditorSaveState.EXPORT_DONE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleExportDone(callHandler, obj, z);
            }
        });
        synchronyCalls.put("EditorSaveState.EXPORT_START", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleExportStart(callHandler, obj, z);
            }
        });
        synchronyCalls.put("LoadSettings.SOURCE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleLoadSource(callHandler, obj, z);
            }
        });
        synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.requestNextFrame(callHandler, obj, z);
            }
        });
        synchronyCalls.put("VideoState.SEEK_START", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleSeekStart(callHandler, obj, z);
            }
        });
        synchronyCalls.put("VideoState.SEEK_STOP", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleSeekStop(callHandler, obj, z);
            }
        });
        synchronyCalls.put("VideoState.VIDEO_START", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleVideoStart(callHandler, obj, z);
            }
        });
        synchronyCalls.put("VideoState.VIDEO_STOP", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.handleVideoStop(callHandler, obj, z);
            }
        });
        mainThreadCalls = new TreeMap();
        // Unlike the other registries, this class fills the worker-thread map too.
        TreeMap treeMap2 = new TreeMap();
        workerThreadCalls = treeMap2;
        // The same key as the first synchrony entry. Removing either one drops only its half of
        // the export-done reaction.
        treeMap2.put("EditorSaveState.EXPORT_DONE", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.onExportFinished(callHandler, obj, z);
            }
        });
        workerThreadCalls.put("EditorShowState.RESUME", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.onEditorResume(callHandler, obj, z);
            }
        });
        workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.onVideoListChanged(callHandler, obj, z);
            }
        });
        initCall = new CallRegistry.CallFunction() {
            public void call(CallHandler callHandler, Object obj, boolean z) {
                VideoCompositionCalls.onLoadSettingsChanged(callHandler, obj, z);
            }
        };
    }
}
