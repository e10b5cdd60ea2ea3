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
        // Each brush panel pairs one id with a panel class in J and a ColorDefaults value in K;
        // the two must agree.
        UiState.J(new ToolPanelRegistration("imgly_tool_brush", BrushToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_brush", brush.ColorDefaults.BRUSH) ) ;

        UiState.J(new ToolPanelRegistration("imgly_tool_brush_color", ColorOptionBrushToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_brush_color", brush.ColorDefaults.BRUSH_COLOR) ) ;
    }

    /**
     * Empty body; calling it initializes the class, running the static block once.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
