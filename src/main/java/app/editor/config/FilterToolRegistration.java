/*
 * Registers FilterToolPanel and its ToolTitleIds.FILTER title with UiState under
 * "imgly_tool_filter", from a static block that runs once at class initialization. register is
 * empty and serves only to trigger that initialization.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class FilterToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_filter", FilterToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_filter", ToolTitleIds.FILTER) ) ;
    }

    public static void register(SettingsHolder settingsHolder) {
    }
}
