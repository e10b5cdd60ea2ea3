package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_peach"; its table is the duotone category image.
 */
public class FilterPreset06 extends LutFilter {
  public FilterPreset06() {
    super("imgly_duotone_peach", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
