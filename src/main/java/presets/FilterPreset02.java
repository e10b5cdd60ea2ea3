package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The duotone filter "imgly_duotone_clash"; its table is the duotone category image.
 */
public class FilterPreset02 extends LutFilter {
  public FilterPreset02() {
    super("imgly_duotone_clash", ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail), 5, 5, 128);
  }
}
