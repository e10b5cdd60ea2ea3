/*
 * A folder entry that holds its sub-items in a DataSourceIdItemList. The list is built from the
 * given list or read from a parcel after the superclass fields, in the same order that
 * writeToParcel writes them. The expanded flag lives only in memory and is not parceled, so a
 * restored folder starts collapsed. containsItem matches sub-items by identifier.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;

public class FolderItem extends IdentifiedItem {
	public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
		public FolderItem createFromParcel(Parcel source) {
			return new FolderItem(source);
		}

		public FolderItem[] newArray(int size) {
			return new FolderItem[size];
		}
	};

	/**
	 * This public field is set by every constructor, but outside code can still set it to null.
	 * getItemCount guards against that.
	 */
	public DataSourceIdItemList items;

	public FolderItem(String identifier, String name, ImageSource imageSource,
					  List<? extends IdentifiedItem> operationSubItems) {
		super(identifier, name, imageSource);
		items = new DataSourceIdItemList(operationSubItems);
	}

	public FolderItem(String identifier, int name, ImageSource imageSource,
					  List<? extends IdentifiedItem> operationSubItems) {
		super(identifier, name, imageSource);
		items = new DataSourceIdItemList(operationSubItems);
	}

	@Override
	public int getLayout() {
		return res.ItemLayouts.folder_item;
	}

	@Override
	public Class getViewHolderClass() {
		return FolderViewHolder.class;
	}

	/**
	 * This Loads an {@code FolderItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public FolderItem(Parcel in) {
		super(in);
		// This read must follow super(in), because writeToParcel writes the superclass fields
		// first and the list after them.
		items = DataSourceIdItemList.fromParcel(in, IdentifiedItem.class.getClassLoader());
	}

	public DataSourceIdItemList getItems() {
		return items;
	}

	public int getItemCount() {
		// A null list counts as 0 items instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This must stay after super.writeToParcel to match the read order in the Parcel
		// constructor.
		dest.writeList(items);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * This flag defaults to false and is not written to the parcel.
	 */
	public boolean expanded = false;

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean containsItem(IdentifiedItem item) {
		final String id = item.getIdentifier();
		// Only the identifier is compared, so another object with the same identifier counts as
		// contained. Both the item and the items list must be non-null here.
		IdentifiedItem possibleSubItem = getItems().findById(id);
		return possibleSubItem != null;
	}
}
