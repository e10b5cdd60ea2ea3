/*
 * Main-thread task that passes the handler's LoadState to the button's onSourceInfo. The state is
 * read when the task runs, not when it is built, so any change made in between is seen.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonLoadTask extends ThreadUtils.ThreadTask {
    public final AcceptButton button;
    public final CallHandler handler;

    public AcceptButtonLoadTask(AcceptButton button, CallHandler handler) {
        super();
        this.button = button;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.button.onSourceInfo((LoadState) this.handler.getState(LoadState.class));
    }
}
