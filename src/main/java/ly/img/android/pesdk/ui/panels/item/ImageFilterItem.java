/*
 * A selectable image filter entry drawn with the shared optionItem layout and bound through
 * DefaultViewHolder. It can be built with a name string or a name resource. Parcel reading and
 * writing pass to the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import res.ItemLayouts;

public class ImageFilterItem extends IdentifiedItem {
	public static final Parcelable.Creator<ImageFilterItem> CREATOR = new Parcelable.Creator<ImageFilterItem>() {
		public ImageFilterItem createFromParcel(Parcel source) {
			return new ImageFilterItem(source);
		}

		public ImageFilterItem[] newArray(int size) {
			return new ImageFilterItem[size];
		}
	};

	public ImageFilterItem(String identifier, String name) {
		super(identifier, name);
	}

	public ImageFilterItem(String identifier, int name) {
		super(identifier, name);
	}

	@Override
	public int getLayout() {
		return ItemLayouts.optionItem;
	}

	@Override
	public int getLayout(String flavor) {
		// Both branches return optionItem, so the flavor does not change the layout. Because
		// equals is called on flavor, a null flavor throws NullPointerException.
		if (flavor.equals("FLAVOR_OPTION_LIST_FOLDER_SUBITEM")) {
			return ItemLayouts.optionItem;
		} else {
			return ItemLayouts.optionItem;
		}
	}

	@Override
	public Class getViewHolderClass() {
		// Filters use the default holder, while crop, folder, font and frame entries use their own
		// holders.
		return DefaultViewHolder.class;
	}

	/**
	 * This Loads an {@code ImageFilterItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public ImageFilterItem(Parcel in) {
		super(in);
	}

	@Override
	public boolean isSelectable() {
		// Every filter entry can be selected.
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
