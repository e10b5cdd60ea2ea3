package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_sunset"; its table is filter image 55.
 */
public class FilterPreset63 extends LutFilter {
  public FilterPreset63() {
    super("imgly_lut_sunset", ImageSource.create(FilterThumbnailIds.filterThumbnail55), 5, 5, 128);
  }
}
