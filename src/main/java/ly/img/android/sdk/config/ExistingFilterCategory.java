/*
 * Refers to a filter category by identifier and carries FilterItem entries for it; unlike
 * FilterCategory, it has no name or thumbnail.
 */
package ly.img.android.sdk.config;

public final class ExistingFilterCategory {
    public String identifier;
    public FilterItem[] items;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final FilterItem[] getItems() {
        return this.items;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setItems(FilterItem[] filterItemArr) {
        this.items = filterItemArr;
    }
}
