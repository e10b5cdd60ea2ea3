/*
 * Main-thread task, posted by StubCallbacks.onUiStateChanged on a tool menu event, that has the
 * handler schedule stubCall with a null target object.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.utils.ThreadUtils;

public class StubCallTask extends ThreadUtils.ThreadTask {
    public final CallHandler handler;

    public StubCallTask(CallHandler handler, ClickableToolPanelBase client) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.scheduleCall(30, null, StubCallbacks.getCall());
    }
}
