/*
 * Queued by MenuToolPanelCalls' init call for a flagged tool-stack change. When run, it schedules
 * menuStateCall on the kept handler with 30 and the panel, so updateVisibility happens on the
 * later timed event.
 */
package ly.img.android.pesdk.ui.panels;

import editor.model.CallHandler;

import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolStackChangedRunnable
extends ThreadUtils.ThreadTask {
    public final CallHandler handler;
    public final MenuToolPanel panel;

    public ToolStackChangedRunnable(CallHandler callHandler, MenuToolPanel menuToolPanel) {
        this.handler = callHandler;
        this.panel = menuToolPanel;
    }

    @Override
    public void run() {
        this.handler.sendTimedEvent(30, this.panel, MenuToolPanelCalls.getMenuStateCall());
    }
}
