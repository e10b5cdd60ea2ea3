package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_colorful"; its table is filter image 12.
 */
public class FilterPreset20 extends LutFilter {
  public FilterPreset20() {
    super("imgly_lut_colorful", ImageSource.create(FilterThumbnailIds.filterThumbnail12), 5, 5, 128);
  }
}
