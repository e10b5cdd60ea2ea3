/*
 * Registers VideoTrimToolPanel and its TRIM title with UiState under the id "imgly_tool_trim",
 * from a static block run once at class initialization. The empty register method only triggers
 * it.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class VideoTrimToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_trim", VideoTrimToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_trim", ToolTitleIds.TRIM));
    }

    public static void register(SettingsHolder settingsHolder) {
    }
}
