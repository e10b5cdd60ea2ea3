package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_k2"; its table is filter image 28.
 */
public class FilterPreset36 extends LutFilter {
  public FilterPreset36() {
    super("imgly_lut_k2", ImageSource.create(FilterThumbnailIds.filterThumbnail28), 5, 5, 128);
  }
}
