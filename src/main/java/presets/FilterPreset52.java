package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_pola669"; its table is filter image 44.
 */
public class FilterPreset52 extends LutFilter {
  public FilterPreset52() {
    super("imgly_lut_pola669", ImageSource.create(FilterThumbnailIds.filterThumbnail44), 5, 5, 128);
  }
}
