/*
 * Registers TransformToolPanel and its TRANSFORM title with UiState under "imgly_tool_transform",
 * from the static block that runs once at class initialization. The empty register method only
 * triggers that initialization.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class TransformToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_transform", TransformToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_transform",  ToolTitleIds.TRANSFORM) ) ;
    }

    public static void register(SettingsHolder settingsHolder) {
    }
}
