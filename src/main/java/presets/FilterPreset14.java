package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_breeze"; its table is filter image 6.
 */
public class FilterPreset14 extends LutFilter {
  public FilterPreset14() {
    super("imgly_lut_breeze", ImageSource.create(FilterThumbnailIds.filterThumbnail6), 5, 5, 128);
  }
}
