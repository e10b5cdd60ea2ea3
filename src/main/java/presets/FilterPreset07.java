package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_plum"; its table is the duotone category image.
 */
public class FilterPreset07 extends LutFilter {
  public FilterPreset07() {
    super("imgly_duotone_plum", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
