/*
 * Describes one overlay by identifier, name, an overlayURI asset reference, a separate
 * thumbnailURI and a defaultBlendMode, all stored without checks.
 */
package ly.img.android.sdk.config;

public final class Overlay {
    /**
     * Null when no blend mode was set; nothing in this class supplies a default.
     */
    public BlendMode defaultBlendMode;
    public String identifier;
    public String name;
    /**
     * overlayURI and thumbnailURI are separate references, and setting one never changes the
     * other.
     */
    public AssetURI overlayURI;
    public AssetURI thumbnailURI;

    public final BlendMode getDefaultBlendMode() {
        return this.defaultBlendMode;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final AssetURI getOverlayURI() {
        return this.overlayURI;
    }

    public final AssetURI getThumbnailURI() {
        return this.thumbnailURI;
    }

    public final void setDefaultBlendMode(BlendMode blendMode) {
        this.defaultBlendMode = blendMode;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setOverlayURI(AssetURI assetURI) {
        this.overlayURI = assetURI;
    }

    public final void setThumbnailURI(AssetURI uri) {
        this.thumbnailURI = uri;
    }
}
