/*
 * Preset LUT filter that passes the id imgly_lut_fall, the fallLutThumbnail image and the fixed
 * numbers 5, 5, 128 to the LutFilter constructor.
 */
package app.filter.presets;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import lut.LutFilter;

public class FallLutFilter extends LutFilter {

  public FallLutFilter() {
    super(
      "imgly_lut_fall",
      ImageSource.create(FilterThumbnailIds.fallLutThumbnail),
      5,
      5,
      128
    );
  }
}
