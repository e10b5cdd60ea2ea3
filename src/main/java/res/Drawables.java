package res;

import ly.img.android.R;

/**
 * Bitmaps the layers draw over the stage.
 */
public abstract class Drawables {
  public static final int handle = R.drawable.imgly_focus_handle;
  public static final int arrow = R.drawable.imgly_focus_arrow;
}
