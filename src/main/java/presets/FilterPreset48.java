package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_orchid"; its table is filter image 40.
 */
public class FilterPreset48 extends LutFilter {
  public FilterPreset48() {
    super("imgly_lut_orchid", ImageSource.create(FilterThumbnailIds.filterThumbnail40), 5, 5, 128);
  }
}
