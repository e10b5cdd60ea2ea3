/*
 * Registers the video composition panel and its trim sub-panel with UiState from the static block.
 * The block runs once, when ClassPreloader.initAll or the first register call initializes the
 * class.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class CompositionToolRegistration {

    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_composition", VideoCompositionToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_composition", ToolTitleIds.COMPOSITION) ) ;

        // The trim panel gets its own id but reuses ToolTitleIds.COMPOSITION, so both panels carry
        // the same title resource.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_composition_trim", ToolTitleIds.COMPOSITION) ) ;

    }

    /**
     * The body is empty; calling it only ensures the static block has run.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
