package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_deepblue"; its table is the duotone category image.
 */
public class FilterPreset03 extends LutFilter {
  public FilterPreset03() {
    super("imgly_duotone_deepblue", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
