package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_pitched"; its table is filter image 42.
 */
public class FilterPreset50 extends LutFilter {
  public FilterPreset50() {
    super("imgly_lut_pitched", ImageSource.create(FilterThumbnailIds.filterThumbnail42), 5, 5, 128);
  }
}
