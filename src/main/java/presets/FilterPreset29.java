package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_food"; its table is filter image 21.
 */
public class FilterPreset29 extends LutFilter {
  public FilterPreset29() {
    super("imgly_lut_food", ImageSource.create(FilterThumbnailIds.filterThumbnail21), 5, 5, 128);
  }
}
