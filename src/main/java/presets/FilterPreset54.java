package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_pro400"; its table is filter image 46.
 */
public class FilterPreset54 extends LutFilter {
  public FilterPreset54() {
    super("imgly_lut_pro400", ImageSource.create(FilterThumbnailIds.filterThumbnail46), 5, 5, 128);
  }
}
