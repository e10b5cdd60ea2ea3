/*
 * Groups the theme colors (background, menuBackground, primary, tint and toolbarBackground), each
 * a Color object that holds a packed ARGB int.
 */
package ly.img.android.sdk.config;

public final class Theme {
    /**
     * Each field starts null. A Color object that was never parsed or set holds 0, which as ARGB
     * is fully transparent black.
     */
    public Color background;
    public Color menuBackground;
    public Color primary;
    public Color tint;
    public Color toolbarBackground;

    public final Color getBackground() {
        return this.background;
    }

    public final Color getMenuBackground() {
        return this.menuBackground;
    }

    public final Color getPrimary() {
        return this.primary;
    }

    public final Color getTint() {
        return this.tint;
    }

    public final Color getToolbarBackground() {
        return this.toolbarBackground;
    }

    public final void setBackground(Color color) {
        this.background = color;
    }

    public final void setMenuBackground(Color color) {
        this.menuBackground = color;
    }

    public final void setPrimary(Color color) {
        this.primary = color;
    }

    public final void setTint(Color color) {
        this.tint = color;
    }

    public final void setToolbarBackground(Color color) {
        this.toolbarBackground = color;
    }
}
