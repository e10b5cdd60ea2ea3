/*
 * Registers thirteen tool ids with UiState in a static initializer, which the JVM runs once, when
 * the class is first initialized; calling configure is what triggers it. For each id,
 * registerPanel binds the panel class the tool stack opens and registerTitle binds the title shown
 * for it. Each id therefore appears in a pair of calls whose strings must match exactly.
 */
package app.editor.config;

import app.events.SettingsHolder;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import res.ToolTitleIds;
import toolpanels.ToolPanelConfig;
import toolpanels.ToolPanelRegistration;

/**
 * Registers the tool panels that no *ToolRegistration covers, first of all the main menu
 * ("imgly_tool_mainmenu"), which the tool stack starts with.
 */
public abstract class EditorConfigurator {
    static {
        // The main menu comes first. Several later ids reuse a title: the four sticker ids share
        // STICKER and the four text design ids share TEXT_DESIGN.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_mainmenu", MenuToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_mainmenu", ToolTitleIds.MAIN_MENU));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_focus", FocusToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_focus", ToolTitleIds.FOCUS));
        // imgly_tool_frame opens FrameOptionToolPanel, while imgly_tool_frame_replacement opens
        // FrameToolPanel; both show the FRAME title.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_frame", ToolTitleIds.FRAME));
        // The sticker and text design panel classes are written fully qualified, as they are not
        // imported above.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_sticker_selection", ly.img.android.pesdk.ui.panels.StickerSelectionToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_sticker_selection", ToolTitleIds.STICKER));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_sticker_options", ly.img.android.pesdk.ui.panels.StickerOptionToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_sticker_options", ToolTitleIds.STICKER));
        // The ink and tint color panels have separate ids and classes, but both are titled
        // STICKER.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_sticker_ink_color", ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_sticker_ink_color", ToolTitleIds.STICKER));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_sticker_tint_color", ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_sticker_tint_color", ToolTitleIds.STICKER));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_frame_replacement", ToolTitleIds.FRAME));
        // Overlay is the only id with the OVERLAY title.
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_overlay", ToolTitleIds.OVERLAY));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_design", ly.img.android.pesdk.ui.panels.LegacyObviLixToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_design", ToolTitleIds.TEXT_DESIGN));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_design_options", ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_design_options", ToolTitleIds.TEXT_DESIGN));
        UiState.registerPanel(new ToolPanelRegistration("imgly_tool_text_design_layout", ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig("imgly_tool_text_design_layout", ToolTitleIds.TEXT_DESIGN));
        // This pair takes its id from the panel's TOOL_ID constant instead of a literal, so the
        // registered id changes with that constant. Both calls must keep using the same
        // expression.
        UiState.registerPanel(new ToolPanelRegistration(ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel.TOOL_ID, ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel.class));
        UiState.registerTitle(new ToolPanelConfig(ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel.TOOL_ID, ToolTitleIds.TEXT_DESIGN));
    }

    /**
     * The body is empty; the call initializes the class, which runs the static block above once.
     */
    public static void configure(SettingsHolder settingsHolder) {
    }
}
