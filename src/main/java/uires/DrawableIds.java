/*
 * Maps the icon names used by sprite tool options to drawable resource ids, and several names
 * point at the same drawable.
 */
package uires;

import ly.img.android.R;

/**
 * Icons of the quick options of a sprite tool.
 */
public abstract class DrawableIds {
  public static final int imgly_icon_add = R.drawable.imgly_icon_add;
  public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
  /**
   * The horizontal-flip name points at the general flip drawable.
   */
  public static final int imgly_icon_horizontal_flip = R.drawable.imgly_icon_flip;
  public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
  public static final int checkableOptionIcon = R.drawable.imgly_icon_remove_background;
  public static final int firstToggleIcon = R.drawable.imgly_icon_undo;
  public static final int secondToggleIcon = R.drawable.imgly_icon_redo;
  /**
   * Uses the same drawable as imgly_icon_to_front.
   */
  public static final int panelItemIcon = R.drawable.imgly_icon_to_front;
  public static final int firstOptionIcon = R.drawable.imgly_icon_duration;
}
