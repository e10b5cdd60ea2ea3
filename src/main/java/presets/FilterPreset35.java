package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_k1"; its table is filter image 27.
 */
public class FilterPreset35 extends LutFilter {
  public FilterPreset35() {
    super("imgly_lut_k1", ImageSource.create(FilterThumbnailIds.filterThumbnail27), 5, 5, 128);
  }
}
