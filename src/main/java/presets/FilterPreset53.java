package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_polasx"; its table is filter image 45.
 */
public class FilterPreset53 extends LutFilter {
  public FilterPreset53() {
    super("imgly_lut_polasx", ImageSource.create(FilterThumbnailIds.filterThumbnail45), 5, 5, 128);
  }
}
