package theme;

import ly.img.android.R;

/**
 * Style resources of the editor's theme.
 */
public abstract class ThemeStyles {
  public static final int DEFAULT = R.style.Theme_Imgly;
}
