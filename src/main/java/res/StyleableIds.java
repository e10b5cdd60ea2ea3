/*
 * Holds styleable arrays and attribute indexes for a grid list view and a seek slider.
 */
package res;

import ly.img.android.R;

/**
 * The attributes a SeekSlider reads from its layout.
 */
public abstract class StyleableIds {
  public static final int[] GRID_LIST_VIEW = R.styleable.GridListView;
  public static final int GRID_COLUMN_WIDTH = R.styleable.GridListView_columnWidth;
  public static final int[] SEEK_SLIDER = R.styleable.SeekSlider;
  /**
   * These indexes are positions in SEEK_SLIDER and are valid only with a TypedArray obtained from
   * it.
   */
  public static final int THUMB_SRC = R.styleable.SeekSlider_thumbSrc;
  public static final int MIN_VALUE = R.styleable.SeekSlider_minValue;
  public static final int MAX_VALUE = R.styleable.SeekSlider_maxValue;
  public static final int DISABLED_COLOR = R.styleable.SeekSlider_disabledColor;
  public static final int PROGRESS_COLOR = R.styleable.SeekSlider_progressColor;
}
