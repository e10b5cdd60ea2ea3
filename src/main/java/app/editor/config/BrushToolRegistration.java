/*
 * Registers the brush panel and its colour option panel with UiState from the static block, each
 * under its own id with its own title resource, once when the class is initialized.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

import app.events.SettingsHolder;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class BrushToolRegistration {

    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_brush", BrushToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_brush", res.ToolTitleIds.BRUSH) ) ;

        // The colour panel has its own id, "imgly_tool_brush_color", and its own title,
        // BRUSH_COLOR, so it is a separate entry from the main brush panel.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_brush_color", ColorOptionBrushToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_brush_color", res.ToolTitleIds.BRUSH_COLOR) ) ;
    }

    /**
     * The body is empty; calling it only ensures the static block has run.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
