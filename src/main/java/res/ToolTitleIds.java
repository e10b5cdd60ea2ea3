/*
 * Collects the string resource ids of the editor's panel titles. Each field is an int from the
 * generated R class, so callers resolve it with getString or pass it to setText instead of showing
 * the number. Being abstract, the class cannot be instantiated itself; its static fields are read
 * directly.
 */
package res;

import ly.img.android.R;

/**
 * The title of each tool panel, shown in the title bar while the tool is open.
 */
public abstract class ToolTitleIds {
  public static final int MAIN_MENU = R.string.imgly_title_main_menu;
  /**
   * From here the titles run alphabetically, with a sub-panel such as BRUSH_COLOR right after its
   * tool; the order does not affect any value.
   */
  public static final int ADJUSTMENT = R.string.imgly_title_adjustment;
  public static final int AUDIO = R.string.imgly_title_audio;
  public static final int BRUSH = R.string.imgly_title_brush;
  public static final int BRUSH_COLOR = R.string.imgly_title_brush_color;
  public static final int COMPOSITION = R.string.imgly_title_composition;
  public static final int FILTER = R.string.imgly_title_filter;
  public static final int FOCUS = R.string.imgly_title_focus;
  public static final int FRAME = R.string.imgly_title_frame;
  public static final int OVERLAY = R.string.imgly_title_overlay;
  public static final int SPRITE_DURATION = R.string.imgly_title_sprite_duration;
  public static final int STICKER = R.string.imgly_title_sticker;
  public static final int TEXT = R.string.imgly_title_text;
  public static final int TEXT_COLOR = R.string.imgly_title_text_color;
  public static final int TEXT_DESIGN = R.string.imgly_title_text_design;
  public static final int TEXT_FONT = R.string.imgly_title_text_font;
  public static final int TEXT_OPTIONS = R.string.imgly_title_text_options;
  public static final int TRANSFORM = R.string.imgly_title_transform;
  public static final int TRIM = R.string.imgly_title_trim;
  public static final int VIDEO_LIBRARY = R.string.imgly_title_video_library;
}
