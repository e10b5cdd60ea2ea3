/*
 * A crop entry built with a fixed identifier, name resource and icon. Unlike its parent CropItem,
 * it reports itself as not selectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import crop.CropIconSource;
import crop.CropRatio;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CropResetItem extends CropItem {
	public static final Parcelable.Creator<CropResetItem> CREATOR = new Parcelable.Creator<CropResetItem>() {
		public CropResetItem createFromParcel(Parcel source) {
			return new CropResetItem(source);
		}

		public CropResetItem[] newArray(int size) {
			return new CropResetItem[size];
		}
	};

	public CropResetItem() {
		// Each instance gets the same identifier "imgly_crop_reset", so identifier lookups treat
		// all instances as the same entry.
		super("imgly_crop_reset", CropRatio.crop_reset, ImageSource.create(CropIconSource.crop_reset_icon));
	}

	@Override
	public boolean isSelectable() {
		// This overrides the parent's true.
		return false;
	}

	/**
	 * This Loads an {@code CropResetItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public CropResetItem(Parcel in) {
		super(in);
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
