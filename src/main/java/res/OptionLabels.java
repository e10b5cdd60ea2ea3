/*
 * Maps each sticker option to the string resource of its label, with field names that match the
 * option icons in DrawableIds and OptionIcons.
 */
package res;

import ly.img.android.R;

/**
 * Labels of the sticker options (IconOptionItem ids).
 */
public abstract class OptionLabels {
  public static final int addPersonalSticker = R.string.imgly_option_add;
  public static final int option1And2 = R.string.imgly_option_color;
  public static final int option3 = R.string.imgly_option_flip_h;
  public static final int option4 = R.string.imgly_option_flip_v;
  public static final int option5 = R.string.imgly_option_straighten;
  public static final int option6 = R.string.imgly_option_to_front;
  public static final int option7 = R.string.imgly_option_delete;
  /**
   * option10 to option12 all pair with the same adjust icon in OptionIcons, so the contrast,
   * saturation and brightness options differ only by these labels.
   */
  public static final int option10 = R.string.imgly_option_contrast;
  public static final int option11 = R.string.imgly_option_saturation;
  public static final int option12 = R.string.imgly_option_brightness;
  public static final int option13 = R.string.imgly_option_opacity;
  public static final int option14 = R.string.imgly_option_replace;
  public static final int option16 = R.string.imgly_option_duration;
}
