/*
 * Describes one sticker by identifier, name, a stickerURI asset reference, a separate
 * thumbnailURI, a TintMode and an adjustments flag; ExistingStickerCategory and
 * StickerCategoryClass hold arrays of it.
 */
package ly.img.android.sdk.config;

public final class Sticker {
    /**
     * Boxed, so null (not given) stays distinct from false.
     */
    public Boolean adjustments;
    public String identifier;
    public String name;
    public AssetURI stickerURI;
    public AssetURI thumbnailURI;
    /**
     * Null until set; nothing in this class picks a default tint mode.
     */
    public TintMode tintMode;

    public final Boolean getAdjustments() {
        return this.adjustments;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final AssetURI getStickerURI() {
        return this.stickerURI;
    }

    public final AssetURI getThumbnailURI() {
        return this.thumbnailURI;
    }

    public final TintMode getTintMode() {
        return this.tintMode;
    }

    public final void setAdjustments(Boolean bool) {
        this.adjustments = bool;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setStickerURI(AssetURI assetURI) {
        this.stickerURI = assetURI;
    }

    public final void setThumbnailURI(AssetURI uri) {
        this.thumbnailURI = uri;
    }

    public final void setTintMode(TintMode tintMode) {
        this.tintMode = tintMode;
    }
}
