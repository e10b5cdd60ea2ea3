package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_steel"; its table is filter image 53.
 */
public class FilterPreset61 extends LutFilter {
  public FilterPreset61() {
    super("imgly_lut_steel", ImageSource.create(FilterThumbnailIds.filterThumbnail53), 5, 5, 128);
  }
}
