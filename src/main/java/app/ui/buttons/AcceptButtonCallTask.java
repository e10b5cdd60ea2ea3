/*
 * Main-thread task, posted by AcceptButtonCallbacks.onUiStateChanged on a tool menu event, that
 * asks the handler to schedule acceptCall for its button, which ends in onToolChanged.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonCallTask extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final AcceptButton button;

    public AcceptButtonCallTask(CallHandler handler, AcceptButton button) {
        super();
        this.handler = handler;
        this.button = button;
    }

    @Override
    public void run() {
        this.handler.scheduleCall(30, this.button, AcceptButtonCallbacks.getCall());
    }
}
