package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_sin"; its table is filter image 51.
 */
public class FilterPreset59 extends LutFilter {
  public FilterPreset59() {
    super("imgly_lut_sin", ImageSource.create(FilterThumbnailIds.filterThumbnail51), 5, 5, 128);
  }
}
