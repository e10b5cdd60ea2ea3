package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_clam"; its table is filter image 10.
 */
public class FilterPreset18 extends LutFilter {
  public FilterPreset18() {
    super("imgly_lut_clam", ImageSource.create(FilterThumbnailIds.filterThumbnail10), 5, 5, 128);
  }
}
