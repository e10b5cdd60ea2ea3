package res;

import ly.img.android.R;

/**
 * Icons of the sticker's adjustment options.
 */
public abstract class OptionIcons {
  public static final int option10 = R.drawable.imgly_icon_adjust;
  public static final int option11 = R.drawable.imgly_icon_adjust;
  public static final int option12 = R.drawable.imgly_icon_adjust;
}
