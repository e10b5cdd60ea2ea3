/*
 * Preset LUT filter that passes the id imgly_lut_fixie, the fixieLutThumbnail image and the fixed
 * numbers 8, 8, 512 to the LutFilter constructor.
 */
package app.filter.presets;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import lut.LutFilter;

public class FixieLutFilter extends LutFilter {
  public FixieLutFilter() {
    super(
      "imgly_lut_fixie",
      ImageSource.create(FilterThumbnailIds.fixieLutThumbnail),
      8,
      8,
      512
    );
  }
}
