package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_mellow"; its table is filter image 37.
 */
public class FilterPreset45 extends LutFilter {
  public FilterPreset45() {
    super("imgly_lut_mellow", ImageSource.create(FilterThumbnailIds.filterThumbnail37), 5, 5, 128);
  }
}
