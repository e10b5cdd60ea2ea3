package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_highcarb"; its table is filter image 25.
 */
public class FilterPreset33 extends LutFilter {
  public FilterPreset33() {
    super("imgly_lut_highcarb", ImageSource.create(FilterThumbnailIds.filterThumbnail25), 5, 5, 128);
  }
}
