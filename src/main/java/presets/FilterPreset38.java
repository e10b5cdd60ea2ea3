package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_kdynamic"; its table is filter image 30.
 */
public class FilterPreset38 extends LutFilter {
  public FilterPreset38() {
    super("imgly_lut_kdynamic", ImageSource.create(FilterThumbnailIds.filterThumbnail30), 5, 5, 128);
  }
}
