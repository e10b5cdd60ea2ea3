package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_sepiahigh"; its table is filter image 48.
 */
public class FilterPreset56 extends LutFilter {
  public FilterPreset56() {
    super("imgly_lut_sepiahigh", ImageSource.create(FilterThumbnailIds.filterThumbnail48), 5, 5, 128);
  }
}
