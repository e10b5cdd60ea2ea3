/*
 * Registers the sprite duration panel, taken from a separate sprite-duration panels package, with
 * UiState under "imgly_tool_sprite_duration" with title SPRITE_DURATION. The static block runs
 * once, when the class is initialized.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

import app.events.SettingsHolder;
import res.ToolTitleIds;
import toolpanels.ToolPanelRegistration;
import toolpanels.ToolPanelConfig;

/**
 * Register new Tool Panels.
 */

public abstract class SpriteDurationToolRegistration {
    static {
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_sprite_duration", ToolTitleIds.SPRITE_DURATION));
    }

    public static void register(SettingsHolder settingsHolder) {
    }
}
