/*
 * Adds a second group of fonts to the same Font asset map that PrimaryFontAssetRegistration fills.
 * SettingsInitializer.configure calls it after the primary fonts, the filters and
 * EditorConfigurator.configure.
 */
package app.editor.config;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

import app.events.SettingsHolder;
import assets.AssetMap;
import assets.Font;

/**
 * Registers further fonts and their asset files.
 */

public abstract class SecondaryFontAssetRegistration {

  /**
   * Adds twelve new Font objects. The first seven ids load files of their own name, while the last
   * five each load one of those seven files.
   */
  public static void register(SettingsHolder settingsHolder) {
    AssetMap<Font> fonts = settingsHolder.getConfig(AssetConfig.class).getOrCreateAssetMap(Font.class);

    fonts.add(new Font("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));

    fonts.add(new Font("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));

    fonts.add(new Font("imgly_font_outfit_bold", "fonts/imgly_font_outfit_bold.ttf"));

    fonts.add(new Font("imgly_font_lexend_bold", "fonts/imgly_font_lexend_bold.ttf"));

    fonts.add(new Font("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));

    fonts.add(new Font("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));

    fonts.add(new Font("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));

    // For example, imgly_font_intro_inline reuses fonts/imgly_font_bungee_inline.ttf, the file
    // registered just above under imgly_font_bungee_inline.
    fonts.add(new Font("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));

    fonts.add(new Font("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf"));

    fonts.add(new Font("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf"));

    fonts.add(new Font("imgly_font_galano_grotesque_bold", "fonts/imgly_font_lexend_bold.ttf"));

    fonts.add(new Font("imgly_font_campton_bold", "fonts/imgly_font_outfit_bold.ttf"));
  }
}
