/*
 * Groups FilterItem entries under an identifier, a display name and a thumbnail asset reference,
 * the same four fields that FilterCategory holds.
 */
package ly.img.android.sdk.config;

public final class FilterCategoryClass {
    public String identifier;
    /**
     * Stored by reference, so the array is shared with the caller; null and an empty array both
     * pass through unchanged.
     */
    public FilterItem[] items;
    public String name;
    public AssetURI thumbnailURI;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final FilterItem[] getItems() {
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

    public final void setItems(FilterItem[] filterItemArr) {
        this.items = filterItemArr;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setThumbnailURI(AssetURI uri) {
        this.thumbnailURI = uri;
    }
}
