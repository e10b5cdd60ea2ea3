package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_settled"; its table is filter image 49.
 */
public class FilterPreset57 extends LutFilter {
  public FilterPreset57() {
    super("imgly_lut_settled", ImageSource.create(FilterThumbnailIds.filterThumbnail49), 5, 5, 128);
  }
}
