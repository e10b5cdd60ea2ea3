package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_k6"; its table is filter image 29.
 */
public class FilterPreset37 extends LutFilter {
  public FilterPreset37() {
    super("imgly_lut_k6", ImageSource.create(FilterThumbnailIds.filterThumbnail29), 5, 5, 128);
  }
}
