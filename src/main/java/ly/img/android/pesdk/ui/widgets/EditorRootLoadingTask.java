/*
 * Task that, when run, reads the ProgressState model from the stored handler and hands it to the
 * view's applySavingState.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorRootLoadingTask extends ThreadUtils.ThreadTask {

  public final EditorRootView view;
  public final CallHandler handler;

  public EditorRootLoadingTask(EditorRootView view, CallHandler callHandler) {
    this.view = view;
    handler = callHandler;
  }

  @Override
  public void run() {
    // The state is fetched when the task runs, not when it is built.
    view.applySavingState(
        (ProgressState) handler.getStateModel(ProgressState.class)
    );
  }
}
