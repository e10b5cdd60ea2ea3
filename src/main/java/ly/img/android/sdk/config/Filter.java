/*
 * Describes one filter by identifier and name, with a lutURI asset reference and dark and light
 * Color values, all stored as given.
 */
package ly.img.android.sdk.config;

public final class Filter {
    /**
     * No field is required here. A filter may carry a lutURI, the two colors, both or neither, and
     * nothing in this class links them.
     */
    public Color darkColor;
    public String identifier;
    public Color lightColor;
    public AssetURI lutURI;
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

    public final AssetURI getLutURI() {
        return this.lutURI;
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

    public final void setLutURI(AssetURI uri) {
        this.lutURI = uri;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
