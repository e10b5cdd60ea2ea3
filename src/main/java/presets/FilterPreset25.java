package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_elder"; its table is filter image 17.
 */
public class FilterPreset25 extends LutFilter {
  public FilterPreset25() {
    super("imgly_lut_elder", ImageSource.create(FilterThumbnailIds.filterThumbnail17), 5, 5, 128);
  }
}
