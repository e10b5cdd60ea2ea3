/*
 * Keeps its entries in a DataSourceArrayList, built from a caller's list or read back from a
 * parcel. It uses those entries in equality, hashing and the parceled form, which follows the
 * IdentifiedItem data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import res.ItemLayouts;
import assets.AssetDefinition;
import assets.AssetMap;

/**
 * Identified item holding a nested list of entries in a DataSourceArrayList.
 */
public class ListOptionItem extends IdentifiedItem {

    public static final Parcelable.Creator<ListOptionItem> CREATOR = new Parcelable.Creator<ListOptionItem>() {
        @Override
        public ListOptionItem createFromParcel(Parcel in) {
            return new ListOptionItem(in);
        }

        @Override
        public ListOptionItem[] newArray(int size) {
            return new ListOptionItem[size];
        }
    };
    /**
     * The reference is final, but the list contents stay mutable, and getItems hands out this same
     * object.
     */
    public final DataSourceArrayList<Object> items;

    public ListOptionItem(String identifier, int labelRes, ImageSource thumbnail, List items) {
        super(identifier, labelRes, thumbnail);
        // The given list is copied into a new DataSourceArrayList; later changes to the caller's list
        // are not seen here.
        this.items = new DataSourceArrayList<Object>(items);
    }

    public ListOptionItem(String identifier, String label, ImageSource thumbnail, List items) {
        super(identifier, label, thumbnail);
        this.items = new DataSourceArrayList<Object>(items);
    }

    public ListOptionItem(Parcel in) {
        super(in);
        // The entry list is read after IdentifiedItem's data, using ImageSourceItem's class
        // loader. A null result becomes an empty list, so items is never null.
        DataSourceArrayList<Object> audioItemSource = DataSourceArrayList.readFromParcel(in, ImageSourceItem.class.getClassLoader());
        items = audioItemSource == null ? new DataSourceArrayList<Object>() : audioItemSource;
    }

    @Override
    public AssetDefinition resolveOption(AssetMap assetMap) {
        return super.resolveOption(assetMap);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the super data, which mirrors the read order in the parcel constructor.
        dest.writeList(items);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both the identifiers and the entry lists match. hashCode uses the list
        // alone, which still gives equal objects equal hashes.
        return obj instanceof ListOptionItem && identifier.equals(((ListOptionItem) obj).identifier) && items.equals(((ListOptionItem) obj).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.listOptionItem;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
