package res;

import ly.img.android.R;

/**
 * Labels of the panels' options.
 */
public abstract class StringIds {
  public static final int undo = R.string.imgly_button_undo;
  public static final int redo = R.string.imgly_button_redo;
  public static final int color = R.string.imgly_option_color;
  public static final int playPause = R.string.imgly_option_play_pause;
  public static final int mute = R.string.imgly_option_mute;
  public static final int removeBackground = R.string.imgly_option_remove_background;
}
