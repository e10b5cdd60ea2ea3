/*
 * Sets the holder's UiConfigTheme to ThemeStyles.DEFAULT; SettingsInitializer calls this last,
 * after every asset and tool registration.
 */
package app.editor.config;

import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

import app.events.SettingsHolder;
import theme.ThemeStyles;

/**
 * Sets the theme of the editor UI.
 */

public abstract class ThemeConfiguration {

    public static void register(SettingsHolder settingsHolder) {
        UiConfigTheme theme = settingsHolder.getConfig(UiConfigTheme.class);
        theme.setTheme(ThemeStyles.DEFAULT);
    }
}
