package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

import app.events.SettingsHolder;
import text.TextToolIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class TextToolRegistration {

    static {
        // The background and foreground color panels both use TextToolIds.TEXT_COLOR; only their
        // id strings and panel classes differ.
        UiState.J(new ToolPanelRegistration("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_text_background_color", TextToolIds.TEXT_COLOR) ) ;

        UiState.J(new ToolPanelRegistration("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_text_foreground_color", TextToolIds.TEXT_COLOR) ) ;

        UiState.J(new ToolPanelRegistration("imgly_tool_text_font", TextFontOptionToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_text_font", TextToolIds.TEXT_FONT) ) ;

        UiState.J(new ToolPanelRegistration("imgly_tool_text_options", TextOptionToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_text_options", TextToolIds.TEXT_OPTIONS) ) ;

        // The main text panel is registered after its option panels; each J and K pair must use
        // the same id.
        UiState.J(new ToolPanelRegistration("imgly_tool_text", TextToolPanel.class)) ;
        UiState.K(new ToolPanelConfig("imgly_tool_text", TextToolIds.TEXT) ) ;
    }

    /**
     * Empty body; the call initializes the class and so runs the five registrations above once.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
