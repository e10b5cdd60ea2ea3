package textdesignres;

import ly.img.android.R;

/**
 * Names of the text designs and of the text design tool's options.
 */
public abstract class Strings {
  public static final int blocksName = R.string.imgly_text_design_blocks;
  public static final int celebrateName = R.string.imgly_text_design_celebrate;
  public static final int condensedName = R.string.imgly_text_design_condensed;
  public static final int panelItemName = R.string.imgly_option_to_front;
  public static final int firstOptionName = R.string.imgly_option_duration;
  public static final int secondOptionName = R.string.imgly_option_layout;
}
