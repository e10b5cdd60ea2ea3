package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_ad1920"; its table is filter image 61.
 */
public class FilterPreset69 extends LutFilter {
  public FilterPreset69() {
    super("imgly_lut_ad1920", ImageSource.create(FilterThumbnailIds.filterThumbnail61), 5, 5, 128);
  }
}
