package ly.img.android.pesdk.ui.activity;

import editor.model.CallHandler;
import editor.model.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The events the editor activity acts on: close and save from the menu, a source that can't be
 * shown, the source info (the first tools to open), the return to the main tool, and the end of an
 * export.
 */
public class EditorActivityCalls implements CallRegistry {
  public static final TreeMap synchronyCalls = new TreeMap();
  public static final TreeMap mainThreadCalls = new TreeMap();
  public static final TreeMap workerThreadCalls = new TreeMap();

  static {
    mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (CallFunction) (handler, activity, flag) -> ((EditorActivity) activity).onCloseRequested());
    mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (CallFunction) (handler, activity, flag) -> ((EditorActivity) activity).lockOrientationAndExport());
    mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (CallFunction) (handler, activity, flag) -> ((EditorActivity) activity).showErrorAlert());
    mainThreadCalls.put("LoadState.SOURCE_INFO", (CallFunction) (handler, activity, flag) -> onSourceInfo((EditorActivity) activity));
    mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (CallFunction) (handler, activity, flag) -> onEnterGround(handler, (EditorActivity) activity));
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", (CallFunction) (handler, activity, flag) -> ((EditorActivity) activity).applyScreenOrientation());
  }

  private static void onSourceInfo(EditorActivity activity) {
    activity.checkVideoLengthOnStart();
    activity.showNextTool();
  }

  private static void onEnterGround(CallHandler handler, EditorActivity activity) {
    activity.resetLayerList(handler.getStateModel(LayerListSettings.class));
    activity.showNextTool();
  }

  @Override
  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public Map getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @Override
  public CallFunction getInitCall() {
    // A source loaded before the activity was bound still opens the first tools.
    return (handler, activity, flag) -> {
      if (handler.hasEvent("LoadState.SOURCE_INFO")) {
        onSourceInfo((EditorActivity) activity);
      }
    };
  }
}
