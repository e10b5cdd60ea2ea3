/*
 * A font entry drawn with the font_preview_item layout and bound through the same FontViewHolder
 * as FontItem. It inherits identifier-based equality and the dirty flag. Because equals checks the
 * exact class, it never equals a plain FontItem with the same identifier.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

public class FontPreviewItem extends FontItem {
	public static final Parcelable.Creator<FontPreviewItem> CREATOR = new Parcelable.Creator<FontPreviewItem>() {
		public FontPreviewItem createFromParcel(Parcel source) {
			return new FontPreviewItem(source);
		}

		public FontPreviewItem[] newArray(int size) {
			return new FontPreviewItem[size];
		}
	};

	public FontPreviewItem(String identifier, String name) {
		super(identifier, name);
	}

	@Override
	public int getLayout() {
		// Only the layout differs from FontItem, so view holder binding is shared.
		return res.ItemLayouts.font_preview_item;
	}

	@Override
	public Class getViewHolderClass() {
		return FontViewHolder.class;
	}

	/**
	 * This Loads an {@code FontPreviewItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public FontPreviewItem(Parcel in) {
		super(in);
	}

	@Override
	public boolean isSelectable() {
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
