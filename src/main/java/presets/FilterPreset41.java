package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_litho"; its table is filter image 33.
 */
public class FilterPreset41 extends LutFilter {
  public FilterPreset41() {
    super("imgly_lut_litho", ImageSource.create(FilterThumbnailIds.filterThumbnail33), 5, 5, 128);
  }
}
