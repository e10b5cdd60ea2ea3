package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_fridge"; its table is filter image 22.
 */
public class FilterPreset30 extends LutFilter {
  public FilterPreset30() {
    super("imgly_lut_fridge", ImageSource.create(FilterThumbnailIds.filterThumbnail22), 5, 5, 128);
  }
}
