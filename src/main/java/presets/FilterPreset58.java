package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_seventies"; its table is filter image 50.
 */
public class FilterPreset58 extends LutFilter {
  public FilterPreset58() {
    super("imgly_lut_seventies", ImageSource.create(FilterThumbnailIds.filterThumbnail50), 5, 5, 128);
  }
}
