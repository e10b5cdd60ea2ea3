package presets;

import app.filter.presets.FilterThumbnailIds;
import lut.LutFilter;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The lookup-table filter "imgly_lut_quozi"; its table is filter image 47.
 */
public class FilterPreset55 extends LutFilter {
  public FilterPreset55() {
    super("imgly_lut_quozi", ImageSource.create(FilterThumbnailIds.filterThumbnail47), 5, 5, 128);
  }
}
