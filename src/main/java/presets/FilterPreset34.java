package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_highcontrast"; its table is filter image 26.
 */
public class FilterPreset34 extends LutFilter {
  public FilterPreset34() {
    super("imgly_lut_highcontrast", ImageSource.create(FilterThumbnailIds.filterThumbnail26), 5, 5, 128);
  }
}
