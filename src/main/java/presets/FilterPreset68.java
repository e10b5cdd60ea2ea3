package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_x400"; its table is filter image 60.
 */
public class FilterPreset68 extends LutFilter {
  public FilterPreset68() {
    super("imgly_lut_x400", ImageSource.create(FilterThumbnailIds.filterThumbnail60), 5, 5, 128);
  }
}
