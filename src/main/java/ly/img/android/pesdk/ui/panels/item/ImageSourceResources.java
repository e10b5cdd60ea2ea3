package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.R;

/**
 * Layouts of the items that show an image source.
 */
public abstract class ImageSourceResources {
  public abstract static class ImageSourceLayouts {
    public static final int image_source_item = R.layout.imgly_list_item_option;
  }
}
