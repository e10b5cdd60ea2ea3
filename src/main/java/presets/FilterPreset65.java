package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_texas"; its table is filter image 57.
 */
public class FilterPreset65 extends LutFilter {
  public FilterPreset65() {
    super("imgly_lut_texas", ImageSource.create(FilterThumbnailIds.filterThumbnail57), 5, 5, 128);
  }
}
