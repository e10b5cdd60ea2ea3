package assets;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker with variants: registered under its own id in the ItemDataSource map, it shows its
 * first variant and hands out the others by index. Each variant's parentId is the list's id.
 */
public class ItemDataSourceList extends ItemDataSource {
    private final List<ItemDataSource> items;

    public ItemDataSourceList(String id, List<ItemDataSource> items) {
        super(id, items.get(0).getImageSource(), items.get(0).getOptionMode());
        this.items = new ArrayList<>(items);
        for (ItemDataSource item : this.items) {
            item.setParentId(id);
        }
    }

    protected ItemDataSourceList(Parcel in) {
        super(in);
        items = new ArrayList<>();
        in.readTypedList(items, ItemDataSource.CREATOR);
    }

    /** The variant at index, or null when there is none. */
    public ItemDataSource getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int count() {
        return items.size();
    }

    @Override
    public int variantCount() {
        return items.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<ItemDataSourceList> CREATOR = new Parcelable.Creator<ItemDataSourceList>() {
        public ItemDataSourceList createFromParcel(Parcel source) {
            return new ItemDataSourceList(source);
        }

        public ItemDataSourceList[] newArray(int size) {
            return new ItemDataSourceList[size];
        }
    };
}
