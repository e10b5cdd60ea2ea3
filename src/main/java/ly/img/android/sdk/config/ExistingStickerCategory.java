/*
 * Refers to a sticker category by identifier and carries Sticker entries. items keeps the caller's
 * array reference, and either field may be null.
 */
package ly.img.android.sdk.config;

public final class ExistingStickerCategory {
    public String identifier;
    public Sticker[] items;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final Sticker[] getItems() {
        return this.items;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setItems(Sticker[] existingStickerCategoryItemArr) {
        this.items = existingStickerCategoryItemArr;
    }
}
