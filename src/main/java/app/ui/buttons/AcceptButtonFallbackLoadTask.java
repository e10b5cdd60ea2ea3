/*
 * Main-thread task, posted by AcceptButtonFallbackCallbacks.onUiStateChanged when a source-info
 * event is reported, that keeps the handler and reads its current LoadState when run.
 */
package app.ui.buttons;

import editor.model.CallHandler;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonFallbackLoadTask extends ThreadUtils.ThreadTask {
    public final CallHandler handler;


    public AcceptButtonFallbackLoadTask(ClickableToolBase client, CallHandler caller) {
        super();
        this.handler = caller;
    }

    @Override
    public void run() {
        LoadState state = (LoadState) this.handler.getState(LoadState.class);
        throw null;
    }
}
