/*
 * Describes a duo-tone filter entry by identifier, display name and two Color values, one for the
 * dark tone and one for the light tone, with no checks.
 */
package ly.img.android.sdk.config;

public final class DuoToneFilter {
    /**
     * Both colors start null, and a Color object that was never parsed or set holds 0.
     */
    public Color darkColor;
    public String identifier;
    public Color lightColor;
    public String name;

    public final Color getDarkColor() {
        return this.darkColor;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final Color getLightColor() {
        return this.lightColor;
    }

    public final String getName() {
        return this.name;
    }

    public final void setDarkColor(Color color) {
        this.darkColor = color;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setLightColor(Color color) {
        this.lightColor = color;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
