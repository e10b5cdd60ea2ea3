/*
 * Registers two audio panels with UiState from the static block: the overlay options panel and the
 * audio gallery panel, each paired with a title under the same id. The block runs once, when
 * ClassPreloader.initAll or the first call to register initializes the class.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */
public abstract class AudioToolRegistration {

    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class)) ;
        // Both audio panels take the same title resource, ToolTitleIds.AUDIO, while their ids and
        // panel classes differ.
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_audio_overlay_options", ToolTitleIds.AUDIO) ) ;

        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_audio_gallery", ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel.class)) ;
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_audio_gallery", ToolTitleIds.AUDIO) ) ;
    }

    /**
     * The body is empty; its only effect is initializing the class on the first call.
     */
    public static void register(SettingsHolder settingsHolder) {
    }
}
