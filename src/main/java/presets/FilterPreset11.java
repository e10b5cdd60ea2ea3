package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_bleachedblue"; its table is filter image 3.
 */
public class FilterPreset11 extends LutFilter {
  public FilterPreset11() {
    super("imgly_lut_bleachedblue", ImageSource.create(FilterThumbnailIds.filterThumbnail3), 5, 5, 128);
  }
}
