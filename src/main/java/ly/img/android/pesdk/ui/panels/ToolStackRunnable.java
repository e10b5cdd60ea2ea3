/*
 * Text-panel counterpart of ToolStackChangedRunnable. When run, it passes 30, the panel and
 * toolStackCall to the kept handler's sendTimedEvent, which defers updateVisibility to that timed
 * event.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolStackRunnable
extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final TextOptionToolPanel panel;

    public ToolStackRunnable(CallHandler callHandler, TextOptionToolPanel textOptionToolPanel) {
        this.handler = callHandler;
        this.panel = textOptionToolPanel;
    }

    @Override
    public void run() {
        this.handler.sendTimedEvent(30, this.panel, TextOptionToolPanelCalls.getToolStackCall());
    }
}
