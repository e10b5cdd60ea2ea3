package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_summer"; its table is filter image 54.
 */
public class FilterPreset62 extends LutFilter {
  public FilterPreset62() {
    super("imgly_lut_summer", ImageSource.create(FilterThumbnailIds.filterThumbnail54), 5, 5, 128);
  }
}
