package res;

import ly.img.android.R;

/**
 * Texts and colours of the editor's widgets (the callers keep texts here too).
 */
public abstract class ColorIds {
  public static final int EXPORTING_PROGRESS_FORMAT = R.string.imgly_progress_exporting_format;
  public static final int EXPORTING_TEXT = R.string.imgly_progress_exporting;
  public static final int LOADING_TEXT = R.string.imgly_progress_loading;
}
