package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_evening"; its table is filter image 18.
 */
public class FilterPreset26 extends LutFilter {
  public FilterPreset26() {
    super("imgly_lut_evening", ImageSource.create(FilterThumbnailIds.filterThumbnail18), 5, 5, 128);
  }
}
