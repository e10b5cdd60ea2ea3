/*
 * Holds one video clip category from configuration: an identifier, a display name, a thumbnail
 * asset reference and its VideoClip items, kept in plain fields with unchecked getters and
 * setters.
 */
package ly.img.android.sdk.config;

public final class VideoClipCategory {
    public String identifier;
    public VideoClip[] items;
    public String name;
    public AssetURI thumbnailURI;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final VideoClip[] getItems() {
        return this.items;
    }

    public final String getName() {
        return this.name;
    }

    public final AssetURI getThumbnailURI() {
        return this.thumbnailURI;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getItems.
     */
    public final void setItems(VideoClip[] videoClipArr) {
        this.items = videoClipArr;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setThumbnailURI(AssetURI assetURI) {
        this.thumbnailURI = assetURI;
    }
}
