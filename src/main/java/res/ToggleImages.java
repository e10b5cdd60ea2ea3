package res;

import ly.img.android.R;

/**
 * The two images of a toggle option.
 */
public abstract class ToggleImages {
  public static final int checked = R.drawable.imgly_icon_checked;
  public static final int unchecked = R.drawable.imgly_icon_unchecked;
}
