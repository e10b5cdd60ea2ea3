package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_lomo"; its table is filter image 34.
 */
public class FilterPreset42 extends LutFilter {
  public FilterPreset42() {
    super("imgly_lut_lomo", ImageSource.create(FilterThumbnailIds.filterThumbnail34), 5, 5, 128);
  }
}
