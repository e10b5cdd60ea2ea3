package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_bleached"; its table is filter image 2.
 */
public class FilterPreset10 extends LutFilter {
  public FilterPreset10() {
    super("imgly_lut_bleached", ImageSource.create(FilterThumbnailIds.filterThumbnail2), 5, 5, 128);
  }
}
