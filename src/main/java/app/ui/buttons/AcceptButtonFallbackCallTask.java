/*
 * Main-thread task, posted by AcceptButtonFallbackCallbacks.onUiStateChanged, that asks the
 * handler to schedule that registry's acceptCall with a null target object.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonFallbackCallTask extends ThreadUtils.ThreadTask {
    public final CallHandler handler;

    public AcceptButtonFallbackCallTask(CallHandler caller, ClickableToolBase client) {
        super();
        this.handler = caller;
    }

    @Override
    public void run() {
        this.handler.scheduleCall(30, null, AcceptButtonFallbackCallbacks.getCall());
    }
}
