package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_bw"; its table is filter image 7.
 */
public class FilterPreset15 extends LutFilter {
  public FilterPreset15() {
    super("imgly_lut_bw", ImageSource.create(FilterThumbnailIds.filterThumbnail7), 5, 5, 128);
  }
}
