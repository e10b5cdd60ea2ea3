package res;

import ly.img.android.R;

/**
 * Labels of the text design's options (ToolItem ids).
 */
public abstract class ToolStrings {
  public static final int toolName0 = R.string.imgly_option_invert;
  public static final int toolName1 = R.string.imgly_option_to_front;
  public static final int toolName2 = R.string.imgly_option_delete;
  public static final int toolName5 = R.string.imgly_option_add;
}
