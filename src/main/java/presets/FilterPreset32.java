package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_gobblin"; its table is filter image 24.
 */
public class FilterPreset32 extends LutFilter {
  public FilterPreset32() {
    super("imgly_lut_gobblin", ImageSource.create(FilterThumbnailIds.filterThumbnail24), 5, 5, 128);
  }
}
