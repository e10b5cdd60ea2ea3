/*
 * Maps each text layer option to the string resource of its label; the numbers in the names skip
 * 11 and 12, which are the undo and redo labels kept in ColorIds.
 */
package res;

import ly.img.android.R;

/**
 * Labels of the text layer's options (IconItem ids).
 */
public abstract class IconStrings {
  public static final int optionName0 = R.string.imgly_option_add;
  public static final int optionName1 = R.string.imgly_option_edit;
  public static final int optionName2 = R.string.imgly_option_font;
  /**
   * optionName3 points at the same colour label as ColorIds.adjustColor and StringIds.color.
   */
  public static final int optionName3 = R.string.imgly_option_color;
  public static final int optionName4 = R.string.imgly_option_background;
  public static final int optionName5 = R.string.imgly_option_alignment;
  public static final int optionName6 = R.string.imgly_option_flip_h;
  public static final int optionName7 = R.string.imgly_option_flip_v;
  public static final int optionName8 = R.string.imgly_option_to_front;
  public static final int optionName9 = R.string.imgly_option_delete;
  public static final int optionName10 = R.string.imgly_option_straighten;
  public static final int optionName13 = R.string.imgly_option_duration;
}
