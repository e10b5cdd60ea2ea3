package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_winter"; its table is filter image 59.
 */
public class FilterPreset67 extends LutFilter {
  public FilterPreset67() {
    super("imgly_lut_winter", ImageSource.create(FilterThumbnailIds.filterThumbnail59), 5, 5, 128);
  }
}
