/*
 * A selectable frame entry bound through FrameViewHolder. It picks one of two layouts by its
 * identifier, so the "no frame" entry can look different from real frames. Parcel handling passes
 * to the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;
import res.ItemLayouts;

public class FrameItem extends IdentifiedItem {
	public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
		public FrameItem createFromParcel(Parcel source) {
			return new FrameItem(source);
		}

		public FrameItem[] newArray(int size) {
			return new FrameItem[size];
		}
	};

	public FrameItem(String identifier, int name, ImageSource imageSource) {
		super(identifier, name, imageSource);
	}

	public FrameItem(String identifier, String name, ImageSource imageSource) {
		super(identifier, name, imageSource);
	}

	@Override
	public int getLayout() {
		// The layout is chosen by identifier. "imgly_frame_none" gives frame_none_item, and any
		// other identifier gives frame_item. Calling equals on the literal means a null identifier
		// also gives frame_item instead of throwing.
		return ("imgly_frame_none".equals(getIdentifier())) ? ItemLayouts.frame_none_item : ItemLayouts.frame_item;
	}

	@Override
	public Class getViewHolderClass() {
		return FrameViewHolder.class;
	}

	/**
	 * This Loads an {@code FrameItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public FrameItem(Parcel in) {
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
