package crop;

import ly.img.android.R;

/**
 * Icons of the crop aspect entries.
 */
public abstract class CropIconSource {
    public static final int FREE = R.drawable.imgly_icon_crop_free;
    public static final int crop_reset_icon = R.drawable.imgly_icon_crop_reset;
}
