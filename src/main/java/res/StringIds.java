/*
 * Maps panel option labels, colour names, the font preview text and the add video clip label to
 * string resource ids. undo, redo and color point at the same resources as fields in ColorIds, so
 * a change to those strings shows under every name.
 */
package res;

import ly.img.android.R;

/**
 * Labels of the panels' options.
 */
public abstract class StringIds {
  public static final int undo = R.string.imgly_button_undo;
  public static final int redo = R.string.imgly_button_redo;
  public static final int color = R.string.imgly_option_color;
  public static final int playPause = R.string.imgly_option_play_pause;
  public static final int audioOptionName = R.string.imgly_audio_option;
  public static final int mute = R.string.imgly_option_mute;
  public static final int removeBackground = R.string.imgly_option_remove_background;
  public static final int fontPreviewText = R.string.imgly_text_font_preview;
  /**
   * These colour names are labels only; the colour values themselves are not defined here.
   */
  public static final int colorTransparent = R.string.imgly_color_transparent;
  public static final int colorWhite = R.string.imgly_color_white;
  public static final int colorBlack = R.string.imgly_color_black;
  public static final int colorRed = R.string.imgly_color_red;
  public static final int colorYellow = R.string.imgly_color_yellow;
  public static final int colorGreen = R.string.imgly_color_green;
  public static final int colorBlue = R.string.imgly_color_blue;
  public static final int addVideoClip = R.string.imgly_add_video_clip;
}
