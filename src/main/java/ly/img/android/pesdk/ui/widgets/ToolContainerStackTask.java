/*
 * Task that, when run, reads the current UiStateMenu from the stored handler and passes it to the
 * container's attachTools.
 */
package ly.img.android.pesdk.ui.widgets;

import editor.model.CallHandler;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolContainerStackTask extends ThreadUtils.ThreadTask {

  public final ToolContainer container;
  public final CallHandler handler;

  public ToolContainerStackTask(ToolContainer container, CallHandler callHandler) {
    this.container = container;
    handler = callHandler;
  }

  @Override
  public void run() {
    // Unlike the direct handler in ToolContainerCalls, this has no dispose check.
    container.attachTools(
        (UiStateMenu) handler.getStateModel(UiStateMenu.class)
    );
  }
}
