/*
 * Registers AdjustmentToolPanel and its ToolTitleIds.ADJUSTMENT title with UiState under the id
 * "imgly_tool_adjustment", from a static block that the JVM runs once, when the class is
 * initialized.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class AdjustmentToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_adjustment", ToolTitleIds.ADJUSTMENT));
    }

    /**
     * The body is empty, but calling a static method initializes its class, so the static block
     * has run before this returns.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
