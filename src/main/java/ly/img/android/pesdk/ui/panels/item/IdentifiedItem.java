/*
 * Base item keyed by a string identifier, which decides equality and hashing and is the key used
 * to look up the matching AssetDefinition in an AssetMap. The identifier is written after the
 * BaseItem fields and read back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import app.license.AppContextProvider;
import assets.AssetMap;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import assets.AssetDefinition;

public abstract class IdentifiedItem extends BaseItem {
    /**
     * Must be non-null for equals and hashCode, which call methods on it.
     */
    public final String identifier;

    public IdentifiedItem(String identifier) {
        this(identifier, (String) null);
    }

    public IdentifiedItem(String identifier, String name) {
        this(identifier, name, null);
    }

    public IdentifiedItem(String identifier, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.identifier = identifier;
    }

    public IdentifiedItem(String identifier, @StringRes int nameResId) {
        // The display name is resolved from the string resource through the application context
        // when the item is built.
        this(identifier, AppContextProvider.getAppContext().getString(nameResId), null);
    }

    public IdentifiedItem(String identifier, @StringRes int nameResId, ImageSource thumbnailSource) {
        this(identifier, AppContextProvider.getAppContext().getString(nameResId), thumbnailSource);
    }

    public IdentifiedItem(Parcel in) {
        super(in);
        identifier = in.readString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public AssetDefinition resolveOption(AssetMap assetMap) {
        return assetMap.find(getIdentifier());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so items of different subclasses never match, even with
        // the same identifier.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IdentifiedItem that = (IdentifiedItem) o;
        return getIdentifier().equals(that.getIdentifier());

    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
