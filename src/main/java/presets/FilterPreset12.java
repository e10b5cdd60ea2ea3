package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_blues"; its table is filter image 4.
 */
public class FilterPreset12 extends LutFilter {
  public FilterPreset12() {
    super("imgly_lut_blues", ImageSource.create(FilterThumbnailIds.filterThumbnail4), 5, 5, 128);
  }
}
