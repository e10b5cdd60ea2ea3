package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_eighties"; its table is filter image 16.
 */
public class FilterPreset24 extends LutFilter {
  public FilterPreset24() {
    super("imgly_lut_eighties", ImageSource.create(FilterThumbnailIds.filterThumbnail16), 5, 5, 128);
  }
}
