package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;
import res.ItemLayouts;

/**
 * Crop entry with its own layout and view holder. Its parcel format is inherited unchanged from
 * CropItem, and the only constructor reads from a parcel.
 */
public class CropMaskItem extends CropItem {
	public static final Parcelable.Creator<CropMaskItem> CREATOR = new Parcelable.Creator<CropMaskItem>() {
		public CropMaskItem createFromParcel(Parcel source) {
			return new CropMaskItem(source);
		}

		public CropMaskItem[] newArray(int size) {
			return new CropMaskItem[size];
		}
	};

	/**
	 * This Loads an {@code CropMaskItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public CropMaskItem(Parcel in) {
		super(in);
	}

	@Override
	public int getLayout() {
		return ItemLayouts.crop_mask_item;
	}

	@Override
	public Class getViewHolderClass() {
		return CropMaskViewHolder.class;
	}
}
