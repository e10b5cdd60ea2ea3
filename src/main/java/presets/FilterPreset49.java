package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_pale"; its table is filter image 41.
 */
public class FilterPreset49 extends LutFilter {
  public FilterPreset49() {
    super("imgly_lut_pale", ImageSource.create(FilterThumbnailIds.filterThumbnail41), 5, 5, 128);
  }
}
