package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_lucid"; its table is filter image 36.
 */
public class FilterPreset44 extends LutFilter {
  public FilterPreset44() {
    super("imgly_lut_lucid", ImageSource.create(FilterThumbnailIds.filterThumbnail36), 5, 5, 128);
  }
}
