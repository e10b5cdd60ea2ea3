/*
 * Registers five text panels with UiState from the static block: the main text panel, its options
 * and font panels, and the foreground and background colour panels, each under its own id with a
 * title resource. The block runs once, when ClassPreloader.initAll or the first register call
 * initializes the class.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class TextToolRegistration {

    static {
        // The background and foreground colour panels share ToolTitleIds.TEXT_COLOR, so they carry
        // the same title resource while their ids and panel classes differ.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_background_color", ToolTitleIds.TEXT_COLOR) ) ;

        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_foreground_color", ToolTitleIds.TEXT_COLOR) ) ;

        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_font", TextFontOptionToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_font", ToolTitleIds.TEXT_FONT) ) ;

        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_options", TextOptionToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_options", ToolTitleIds.TEXT_OPTIONS) ) ;

        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text", TextToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text", ToolTitleIds.TEXT) ) ;
    }

    /**
     * The body is empty; its call from SettingsInitializer is what guarantees the static block has
     * run.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
