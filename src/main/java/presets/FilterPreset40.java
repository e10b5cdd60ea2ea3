package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_lenin"; its table is filter image 32.
 */
public class FilterPreset40 extends LutFilter {
  public FilterPreset40() {
    super("imgly_lut_lenin", ImageSource.create(FilterThumbnailIds.filterThumbnail32), 5, 5, 128);
  }
}
