package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_sunset"; its table is the duotone category image.
 */
public class FilterPreset08 extends LutFilter {
  public FilterPreset08() {
    super("imgly_duotone_sunset", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
