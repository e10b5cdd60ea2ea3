/*
 * Describes one filter entry: an identifier and name, a lutURI asset reference, dark and light
 * Color values, and horizontal and vertical tile counts, all in plain fields whose setters apply
 * no checks.
 */
package ly.img.android.sdk.config;

public final class FilterItem {
    /**
     * The Color fields start null. Unlike Filter, this class also carries tile counts beside
     * lutURI.
     */
    public Color darkColor;
    /**
     * Both tile counts default to 5, so an entry that never sets them reads as 5 by 5. The setters
     * accept any int, including zero or negatives.
     */
    public int horizontalTileCount = 5;
    public String identifier;
    public Color lightColor;
    public AssetURI lutURI;
    public String name;
    public int verticalTileCount = 5;

    public final Color getDarkColor() {
        return this.darkColor;
    }

    public final int getHorizontalTileCount() {
        return this.horizontalTileCount;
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

    public final int getVerticalTileCount() {
        return this.verticalTileCount;
    }

    public final void setDarkColor(Color color) {
        this.darkColor = color;
    }

    public final void setHorizontalTileCount(int i) {
        this.horizontalTileCount = i;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setLightColor(Color color) {
        this.lightColor = color;
    }

    public final void setLutURI(AssetURI assetURI) {
        this.lutURI = assetURI;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setVerticalTileCount(int i) {
        this.verticalTileCount = i;
    }
}
