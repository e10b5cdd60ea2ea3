package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_classic"; its table is filter image 11.
 */
public class FilterPreset19 extends LutFilter {
  public FilterPreset19() {
    super("imgly_lut_classic", ImageSource.create(FilterThumbnailIds.filterThumbnail11), 5, 5, 128);
  }
}
