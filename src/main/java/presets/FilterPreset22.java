package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_cottoncandy"; its table is filter image 14.
 */
public class FilterPreset22 extends LutFilter {
  public FilterPreset22() {
    super("imgly_lut_cottoncandy", ImageSource.create(FilterThumbnailIds.filterThumbnail14), 5, 5, 128);
  }
}
