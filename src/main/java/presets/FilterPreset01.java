package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_breezy"; its table is the duotone category image.
 */
public class FilterPreset01 extends LutFilter {
  public FilterPreset01() {
    super("imgly_duotone_breezy", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
