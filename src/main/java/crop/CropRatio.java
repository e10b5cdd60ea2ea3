/*
 * Holds the string resource ids of the crop entry names, including the reset entry.
 */
package crop;

import ly.img.android.R;

/**
 * Names of the crop aspect entries.
 */
public abstract class CropRatio {
    public static final int RATIO_FREE = R.string.imgly_crop_name_free;
    public static final int RATIO_1_1 = R.string.imgly_crop_name_1_1;
    public static final int crop_reset = R.string.imgly_crop_name_reset;
}
