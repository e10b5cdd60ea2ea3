/*
 * Maps each adjustment tool name to the string resource id of its label, field for field with
 * ToolIcon. The values are resource ids, resolved to text at run time through a Context.
 */
package adjustment;

import ly.img.android.R;

/**
 * Labels of the adjustment tools.
 */
public abstract class ToolId {
  public static final int reset = R.string.imgly_adjustment_reset;
  /**
   * brightness, contrast and saturation use option strings; every other tool here uses an
   * adjustment string.
   */
  public static final int brightness = R.string.imgly_option_brightness;
  public static final int contrast = R.string.imgly_option_contrast;
  public static final int saturation = R.string.imgly_option_saturation;
  public static final int exposure = R.string.imgly_adjustment_exposure;
  public static final int gamma = R.string.imgly_adjustment_gamma;
  public static final int shadows = R.string.imgly_adjustment_shadows;
  public static final int highlights = R.string.imgly_adjustment_highlights;
  public static final int sharpness = R.string.imgly_adjustment_sharpness;
  public static final int clarity = R.string.imgly_adjustment_clarity;
  public static final int blackAndWhite = R.string.imgly_adjustment_blacks;
  public static final int blacks = R.string.imgly_adjustment_blacks;
  public static final int whites = R.string.imgly_adjustment_whites;
  public static final int whiteBalanceTint = R.string.imgly_adjustment_tint;
  /**
   * whiteBalanceTemperature and temperature resolve to one string id, so the id alone does not
   * tell the two tools apart.
   */
  public static final int whiteBalanceTemperature = R.string.imgly_adjustment_temperature;
  public static final int temperature = R.string.imgly_adjustment_temperature;
  public static final int vignette = R.string.imgly_adjustment_vignette;
}
