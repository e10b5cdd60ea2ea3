package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_front"; its table is filter image 23.
 */
public class FilterPreset31 extends LutFilter {
  public FilterPreset31() {
    super("imgly_lut_front", ImageSource.create(FilterThumbnailIds.filterThumbnail23), 5, 5, 128);
  }
}
