/*
 * Main-thread task, posted by CancelButtonCallbacks.onUiStateChanged on a tool menu event, that
 * asks the handler to schedule cancelCall for its button, which ends in onToolChanged.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class CancelButtonCallTask extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final CancelButton button;

    public CancelButtonCallTask(CallHandler handler, CancelButton button) {
        super();
        this.handler = handler;
        this.button = button;
    }

    @Override
    public void run() {
        this.handler.scheduleCall(30, this.button, CancelButtonCallbacks.getCall());
    }
}
