/*
 * Groups resource ids for the five focus modes in two holders with the same field names: string
 * ids in FocusIconResources and drawable ids in FocusImageResources. The classes are abstract and
 * only hold static constants.
 */
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.R;

/**
 * Labels and icons of the focus modes.
 */
public abstract class FocusResources {
  /**
   * Despite the class name, these are string resource ids, i.e. the labels.
   */
  public abstract static class FocusIconResources {
    public static final int no_focus = R.string.imgly_focus_none;
    public static final int radial = R.string.imgly_focus_radial;
    public static final int mirrored = R.string.imgly_focus_mirrored;
    public static final int linear = R.string.imgly_focus_linear;
    public static final int gaussian = R.string.imgly_focus_gaussian;
  }

  /**
   * The drawable ids, under the same names as the labels above.
   */
  public abstract static class FocusImageResources {
    public static final int no_focus = R.drawable.imgly_focus_none;
    public static final int radial = R.drawable.imgly_focus_radial;
    public static final int mirrored = R.drawable.imgly_focus_mirrored;
    public static final int linear = R.drawable.imgly_focus_linear;
    public static final int gaussian = R.drawable.imgly_focus_gaussian;
  }
}
