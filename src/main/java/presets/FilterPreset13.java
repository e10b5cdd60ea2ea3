package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_blueshadows"; its table is filter image 5.
 */
public class FilterPreset13 extends LutFilter {
  public FilterPreset13() {
    super("imgly_lut_blueshadows", ImageSource.create(FilterThumbnailIds.filterThumbnail5), 5, 5, 128);
  }
}
