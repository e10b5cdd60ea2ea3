package stickerres;

import ly.img.android.R;

/**
 * Labels of the sticker tool's quick options and of the personal sticker category.
 */
public abstract class ImglyIds {
  public static final int add = R.string.imgly_option_add;
  public static final int delete = R.string.imgly_option_delete;
  public static final int horizontalFlip = R.string.imgly_option_flip_h;
  public static final int toFront = R.string.imgly_option_to_front;
  public static final int checkableOption = R.string.imgly_sticker_remove_background;
  public static final int personalStickers = R.string.imgly_sticker_category_personal;
}
