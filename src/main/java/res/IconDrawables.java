package res;

import ly.img.android.R;

/**
 * Icons of the text layer's options that DrawableIds does not hold.
 */
public abstract class IconDrawables {
  public static final int optionIcon2 = R.drawable.imgly_icon_font;
  public static final int alignLeft = R.drawable.imgly_icon_align_left;
  public static final int alignCenter = R.drawable.imgly_icon_align_center;
  public static final int alignRight = R.drawable.imgly_icon_align_right;
}
