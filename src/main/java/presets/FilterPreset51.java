package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_plate"; its table is filter image 43.
 */
public class FilterPreset51 extends LutFilter {
  public FilterPreset51() {
    super("imgly_lut_plate", ImageSource.create(FilterThumbnailIds.filterThumbnail43), 5, 5, 128);
  }
}
