/*
 * Holds string resource ids for the displayed names of colours as constants, one field per name.
 * Each field only copies an R.string id, so the text itself comes from the string resources and
 * can vary by locale.
 */
package uires;

import ly.img.android.R;

/**
 * Names of the colours of a colour list.
 */
public abstract class ColorIds {
  /**
   * This name goes with a colour that is not one of the preset entries below.
   */
  public static final int customColor = R.string.imgly_color_custom;
  /**
   * Names the fully transparent entry, which sits beside the opaque colours in the same list.
   */
  public static final int transparent = R.string.imgly_color_transparent;
  public static final int white = R.string.imgly_color_white;
  /**
   * The remaining fields each map one colour name to its own string resource, with no two fields
   * sharing an id.
   */
  public static final int gray = R.string.imgly_color_gray;
  public static final int black = R.string.imgly_color_black;
  public static final int lightBlue = R.string.imgly_color_light_blue;
  public static final int blue = R.string.imgly_color_blue;
  public static final int purple = R.string.imgly_color_purple;
  public static final int violet = R.string.imgly_color_violet;
  public static final int pink = R.string.imgly_color_pink;
  public static final int red = R.string.imgly_color_red;
  public static final int orange = R.string.imgly_color_orange;
  public static final int gold = R.string.imgly_color_gold;
  public static final int yellow = R.string.imgly_color_yellow;
  public static final int lime = R.string.imgly_color_lime;
  public static final int green = R.string.imgly_color_green;
  public static final int turquoise = R.string.imgly_color_turquoise;
  public static final int orchid = R.string.imgly_color_orchid;
  public static final int apricot = R.string.imgly_color_apricot;
  public static final int lightGreen = R.string.imgly_color_light_green;
  public static final int aqua = R.string.imgly_color_aqua;
}
