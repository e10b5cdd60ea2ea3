/*
 * Adds fonts to the Font asset map of the holder's AssetConfig, each as an id paired with an asset
 * path under fonts/. There is no static block, so nothing is registered until
 * SettingsInitializer.configure calls register. That call comes first among its calls, before
 * SecondaryFontAssetRegistration adds more fonts to the same map.
 */
package app.editor.config;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

import app.events.SettingsHolder;
import assets.AssetMap;
import assets.Font;

/**
 * Registers fonts and their asset files.
 */

public abstract class PrimaryFontAssetRegistration {

  /**
   * Adds 29 new Font objects in source order, and a null holder fails at getConfig before any are
   * added. The final six entries point at files named for fonts other than their ids, so several
   * ids share one typeface file.
   */
  public static void register(SettingsHolder settingsHolder) {
    AssetMap<Font> fonts = settingsHolder.getConfig(AssetConfig.class).getOrCreateAssetMap(Font.class);

    fonts.add(new Font("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));

    fonts.add(new Font("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));

    fonts.add(new Font("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));

    fonts.add(new Font("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));

    fonts.add(new Font("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));

    fonts.add(new Font("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));

    fonts.add(new Font("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));

    fonts.add(new Font("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));

    fonts.add(new Font("imgly_font_molle", "fonts/imgly_font_molle.ttf"));

    fonts.add(new Font("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));

    fonts.add(new Font("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));

    fonts.add(new Font("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));

    fonts.add(new Font("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));

    fonts.add(new Font("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));

    fonts.add(new Font("imgly_font_imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));

    fonts.add(new Font("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));

    fonts.add(new Font("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));

    fonts.add(new Font("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));

    fonts.add(new Font("imgly_font_notable", "fonts/imgly_font_notable.ttf"));

    fonts.add(new Font("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));

    fonts.add(new Font("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));

    fonts.add(new Font("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));

    fonts.add(new Font("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));

    // For example, imgly_font_bernier_regular loads fonts/imgly_font_sancreek.ttf, the same file
    // registered above under imgly_font_sancreek.
    fonts.add(new Font("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf"));

    fonts.add(new Font("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf"));

    // imgly_font_gagalin_regular loads fonts/imgly_font_permanent_marker.ttf, a file that gets its
    // own id only later, in SecondaryFontAssetRegistration.
    fonts.add(new Font("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf"));

    fonts.add(new Font("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf"));

    fonts.add(new Font("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf"));

    fonts.add(new Font("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf"));
  }
}
