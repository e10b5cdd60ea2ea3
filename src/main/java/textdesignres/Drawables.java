/*
 * Drawable resource ids for the text design tool. The fields hold ids, not images, so the images
 * are loaded through Resources or set on an ImageView.
 */
package textdesignres;

import ly.img.android.R;

/**
 * Thumbnails of the text designs and icons of the text design tool's options (placeholders).
 */
public abstract class Drawables {
  /**
   * All ten thumbnail fields hold the same id, so comparing them cannot tell designs apart; giving
   * one design its own image means changing only its line.
   */
  public static final int blocksThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int celebrateThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int condensedThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int rotatedThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int lightThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int maskedThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int sunshineThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int maskedBadgeThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int watercolorThumbnail = R.drawable.imgly_text_design_thumbnail;
  public static final int speechBubbleThumbnail = R.drawable.imgly_text_design_thumbnail;
  /**
   * Unlike the thumbnails, this is a separate icon drawable.
   */
  public static final int secondOptionIcon = R.drawable.imgly_icon_items;
}
