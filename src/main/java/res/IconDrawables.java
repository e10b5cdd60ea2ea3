package res;

import ly.img.android.R;

/**
 * Icons of the text layer's options that DrawableIds does not hold.
 */
public abstract class IconDrawables {
  public static final int optionIcon2 = R.drawable.imgly_icon_font;
}
