package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_desert"; its table is the duotone category image.
 */
public class FilterPreset04 extends LutFilter {
  public FilterPreset04() {
    super("imgly_duotone_desert", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
