package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_chest"; its table is filter image 9.
 */
public class FilterPreset17 extends LutFilter {
  public FilterPreset17() {
    super("imgly_lut_chest", ImageSource.create(FilterThumbnailIds.filterThumbnail9), 5, 5, 128);
  }
}
