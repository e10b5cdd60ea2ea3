package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_celsius"; its table is filter image 8.
 */
public class FilterPreset16 extends LutFilter {
  public FilterPreset16() {
    super("imgly_lut_celsius", ImageSource.create(FilterThumbnailIds.filterThumbnail8), 5, 5, 128);
  }
}
