package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_frog"; its table is the duotone category image.
 */
public class FilterPreset05 extends LutFilter {
  public FilterPreset05() {
    super("imgly_duotone_frog", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
