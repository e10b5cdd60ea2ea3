package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_neat"; its table is filter image 38.
 */
public class FilterPreset46 extends LutFilter {
  public FilterPreset46() {
    super("imgly_lut_neat", ImageSource.create(FilterThumbnailIds.filterThumbnail38), 5, 5, 128);
  }
}
