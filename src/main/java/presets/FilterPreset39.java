package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_keen"; its table is filter image 31.
 */
public class FilterPreset39 extends LutFilter {
  public FilterPreset39() {
    super("imgly_lut_keen", ImageSource.create(FilterThumbnailIds.filterThumbnail31), 5, 5, 128);
  }
}
