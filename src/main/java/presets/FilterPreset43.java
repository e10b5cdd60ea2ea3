package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_lomo100"; its table is filter image 35.
 */
public class FilterPreset43 extends LutFilter {
  public FilterPreset43() {
    super("imgly_lut_lomo100", ImageSource.create(FilterThumbnailIds.filterThumbnail35), 5, 5, 128);
  }
}
