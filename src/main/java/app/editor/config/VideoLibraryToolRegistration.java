/*
 * Registers VideoLibraryToolPanel and its VIDEO_LIBRARY title with UiState under
 * "imgly_tool_video_library", from a static block that runs once at class initialization. The
 * empty register method only triggers that initialization.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class VideoLibraryToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_video_library", VideoLibraryToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_video_library", ToolTitleIds.VIDEO_LIBRARY) ) ;
    }

    public static void register(SettingsHolder settingsHolder) {
    }
}
