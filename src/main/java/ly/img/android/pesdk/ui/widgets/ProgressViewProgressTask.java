/*
 * Task holding a ProgressView and a handler. When run, it reads the handler's current
 * ProgressState and passes it to updateProgressText.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressViewProgressTask extends ThreadUtils.ThreadTask {

  public final ProgressView view;
  public final CallHandler handler;

  public ProgressViewProgressTask(ProgressView view, CallHandler callHandler) {
    this.view = view;
    handler = callHandler;
  }

  @Override
  public void run() {
    // The state is read at run time, not at construction.
    view.updateProgressText(
        (ProgressState) handler.getStateModel(ProgressState.class));
  }
}
