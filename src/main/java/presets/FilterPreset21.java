package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_cool"; its table is filter image 13.
 */
public class FilterPreset21 extends LutFilter {
  public FilterPreset21() {
    super("imgly_lut_cool", ImageSource.create(FilterThumbnailIds.filterThumbnail13), 5, 5, 128);
  }
}
