package license;

/** The theme attributes the editor reads from the configured theme. */
public final class ThemeAttrs {
    public static final int backgroundColor = android.R.attr.colorBackground;

    private ThemeAttrs() {
    }
}
