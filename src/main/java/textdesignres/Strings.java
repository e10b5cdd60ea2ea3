/*
 * String resource ids for the names of ten text designs and the labels of the text design tool's
 * options.
 */
package textdesignres;

import ly.img.android.R;

/**
 * Names of the text designs and of the text design tool's options.
 */
public abstract class Strings {
  public static final int blocksName = R.string.imgly_text_design_blocks;
  public static final int celebrateName = R.string.imgly_text_design_celebrate;
  public static final int condensedName = R.string.imgly_text_design_condensed;
  public static final int rotatedName = R.string.imgly_text_design_rotated;
  /**
   * The light design's name comes from the blocks_light resource.
   */
  public static final int lightName = R.string.imgly_text_design_blocks_light;
  public static final int maskedName = R.string.imgly_text_design_masked;
  public static final int sunshineName = R.string.imgly_text_design_sunshine;
  public static final int maskedBadgeName = R.string.imgly_text_design_masked_badge;
  public static final int watercolorName = R.string.imgly_text_design_watercolor;
  public static final int speechBubbleName = R.string.imgly_text_design_masked_speech_bubble;
  /**
   * Same resource as ToolStrings.toolName1 and ImglyIds.toFront, so editing its text renames all
   * three labels.
   */
  public static final int panelItemName = R.string.imgly_option_to_front;
  /**
   * Both option labels reuse generic option strings, duration and layout.
   */
  public static final int firstOptionName = R.string.imgly_option_duration;
  public static final int secondOptionName = R.string.imgly_option_layout;
}
