package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_creamy"; its table is filter image 15.
 */
public class FilterPreset23 extends LutFilter {
  public FilterPreset23() {
    super("imgly_lut_creamy", ImageSource.create(FilterThumbnailIds.filterThumbnail15), 5, 5, 128);
  }
}
