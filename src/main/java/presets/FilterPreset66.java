package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_twilight"; its table is filter image 58.
 */
public class FilterPreset66 extends LutFilter {
  public FilterPreset66() {
    super("imgly_lut_twilight", ImageSource.create(FilterThumbnailIds.filterThumbnail58), 5, 5, 128);
  }
}
