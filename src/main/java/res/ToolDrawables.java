package res;

import ly.img.android.R;

/**
 * Icons of the text design's options that DrawableIds does not hold.
 */
public abstract class ToolDrawables {
  public static final int toolIcon0 = R.drawable.imgly_icon_checked;
}
