/*
 * Maps each adjustment tool name to a drawable resource id. The fields match ToolId's fields one
 * for one and in the same order, so a tool's icon and label are looked up under the same name.
 * Several tools share a drawable, so an icon id alone cannot tell which tool it came from.
 */
package adjustment;

import ly.img.android.R;

/**
 * Icons of the adjustment tools (placeholders: dark for shadow-side tools, light for the others).
 */
public abstract class ToolIcon {
  public static final int reset = R.drawable.imgly_icon_delete;
  public static final int brightness = R.drawable.imgly_icon_light;
  public static final int contrast = R.drawable.imgly_icon_adjust;
  public static final int saturation = R.drawable.imgly_icon_adjust;
  public static final int exposure = R.drawable.imgly_icon_light;
  public static final int gamma = R.drawable.imgly_icon_adjust;
  public static final int shadows = R.drawable.imgly_icon_dark;
  public static final int highlights = R.drawable.imgly_icon_light;
  /**
   * sharpness and clarity are the only tools on the straighten drawable.
   */
  public static final int sharpness = R.drawable.imgly_icon_straighten;
  public static final int clarity = R.drawable.imgly_icon_straighten;
  public static final int blackAndWhite = R.drawable.imgly_icon_dark;
  public static final int blacks = R.drawable.imgly_icon_dark;
  public static final int whites = R.drawable.imgly_icon_light;
  public static final int whiteBalanceTint = R.drawable.imgly_icon_adjust;
  public static final int whiteBalanceTemperature = R.drawable.imgly_icon_adjust;
  public static final int temperature = R.drawable.imgly_icon_adjust;
  public static final int vignette = R.drawable.imgly_icon_dark;
}
