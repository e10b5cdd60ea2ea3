package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_tender"; its table is filter image 56.
 */
public class FilterPreset64 extends LutFilter {
  public FilterPreset64() {
    super("imgly_lut_tender", ImageSource.create(FilterThumbnailIds.filterThumbnail56), 5, 5, 128);
  }
}
