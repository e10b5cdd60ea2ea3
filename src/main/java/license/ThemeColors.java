package license;

import ly.img.android.R;

/** The colours the editor falls back to where the theme has none. */
public final class ThemeColors {
    public static final int backgroundColor = R.color.imgly_background_color;

    private ThemeColors() {
    }
}
