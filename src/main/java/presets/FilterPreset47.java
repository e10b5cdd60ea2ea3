package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_nogreen"; its table is filter image 39.
 */
public class FilterPreset47 extends LutFilter {
  public FilterPreset47() {
    super("imgly_lut_nogreen", ImageSource.create(FilterThumbnailIds.filterThumbnail39), 5, 5, 128);
  }
}
