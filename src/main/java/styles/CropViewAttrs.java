package styles;

import ly.img.android.R;

/**
 * The attributes that the crop aspect and crop mask views read from their layout: the colour
 * (state lists) of their outline and of their fill.
 */
public abstract class CropViewAttrs {
  public static final int[] attrs = R.styleable.CropView;
  public static final int strokeColorIndex = R.styleable.CropView_cropStrokeColor;
  public static final int fillColorIndex = R.styleable.CropView_cropFillColor;
}
