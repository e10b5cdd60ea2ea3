/*
 * Describes a sticker category with an identifier, a display name, a thumbnail asset reference, an
 * array of Sticker items and a StickerCategoryProvider, all in plain fields with getters and
 * setters.
 */
package ly.img.android.sdk.config;

/**
 * Items are Stickers, the same element type as in ExistingStickerCategory.
 * Nothing here checks that items or provider is set, and both may be null.
 */
public final class StickerCategoryClass {
    /**
     * ExistingStickerCategory has only identifier and items; this class adds name, thumbnailURI
     * and provider.
     */
    public String identifier;
    public Sticker[] items;
    public String name;
    public StickerCategoryProvider provider;
    public AssetURI thumbnailURI;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final Sticker[] getItems() {
        return this.items;
    }

    public final String getName() {
        return this.name;
    }

    public final StickerCategoryProvider getProvider() {
        return this.provider;
    }

    public final AssetURI getThumbnailURI() {
        return this.thumbnailURI;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array are seen
     * through getItems.
     */
    public final void setItems(Sticker[] existingStickerCategoryItemArr) {
        this.items = existingStickerCategoryItemArr;
    }

    public final void setName(String str) {
        this.name = str;
    }

    /**
     * Stored as given, and nothing here relates the provider to the items array.
     */
    public final void setProvider(StickerCategoryProvider stickerCategoryProvider) {
        this.provider = stickerCategoryProvider;
    }

    public final void setThumbnailURI(AssetURI uri) {
        this.thumbnailURI = uri;
    }
}
