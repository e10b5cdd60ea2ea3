/*
 * Describes one font entry by identifier, display name, a fontName string and a fontURI asset
 * reference; FontElement has the same four fields.
 */
package ly.img.android.sdk.config;

public final class Font {
    /**
     * fontName and fontURI are independent, and nothing here requires either one or checks that
     * they agree.
     */
    public String fontName;
    public AssetURI fontURI;
    public String identifier;
    public String name;

    public final String getFontName() {
        return this.fontName;
    }

    public final AssetURI getFontURI() {
        return this.fontURI;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final void setFontName(String str) {
        this.fontName = str;
    }

    public final void setFontURI(AssetURI uri) {
        this.fontURI = uri;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
