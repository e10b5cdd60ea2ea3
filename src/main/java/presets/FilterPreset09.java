package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_ancient"; its table is filter image 1.
 */
public class FilterPreset09 extends LutFilter {
  public FilterPreset09() {
    super("imgly_lut_ancient", ImageSource.create(FilterThumbnailIds.filterThumbnail1), 5, 5, 128);
  }
}
