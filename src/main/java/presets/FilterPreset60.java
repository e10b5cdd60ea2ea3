package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_soft"; its table is filter image 52.
 */
public class FilterPreset60 extends LutFilter {
  public FilterPreset60() {
    super("imgly_lut_soft", ImageSource.create(FilterThumbnailIds.filterThumbnail52), 5, 5, 128);
  }
}
