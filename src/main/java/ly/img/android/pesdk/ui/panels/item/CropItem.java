/*
 * A selectable crop-aspect entry for the item list. It is drawn with the crop_item layout and
 * bound through CropViewHolder. When no display name was set, it can build one from the aspect
 * that it resolves from an asset map. Parcel reading and writing pass straight to the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import assets.AssetMap;
import assets.CropAspect;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;
import res.ItemLayouts;

public class CropItem extends IdentifiedItem {
	/**
	 * The creator rebuilds an item through the Parcel constructor, so that constructor must read
	 * exactly what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<CropItem> CREATOR = new Parcelable.Creator<CropItem>() {
		public CropItem createFromParcel(Parcel source) {
			return new CropItem(source);
		}

		public CropItem[] newArray(int size) {
			return new CropItem[size];
		}
	};

	/**
	 * This Loads an {@code CropItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public CropItem(Parcel in) {
		super(in);
	}

	public CropItem(String identifier) {
		super(identifier);
	}

	public CropItem(String identifier, String name) {
		super(identifier, name);
	}

	public CropItem(String identifier, int name) {
		super(identifier, name);
	}

	public CropItem(String identifier, int resourceId, ImageSource imageSource) {
		super(identifier, resourceId, imageSource);
	}

	@Override
	public int getLayout() {
		return ItemLayouts.crop_item;
	}

	/**
	 * The lookup runs only while the name is null. A resolved aspect of width 16 and height 9 is
	 * stored as "16 : 9", so later calls skip the lookup. If no aspect resolves, the name stays
	 * null and null is returned.
	 */
	public String resolveName(AssetMap assetMap) {
		if (getName() == null) {

			// The resolved option must be a CropAspect, or the cast throws ClassCastException.
			CropAspect cropAspect = (CropAspect) resolveOption(assetMap);

			if (cropAspect != null) {
				setName(cropAspect.getAspectWidth() + " : " + cropAspect.getAspectHeight());
			}
		}

		return super.getName();
	}

	@Override
	public Class getViewHolderClass() {
		return CropViewHolder.class;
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
		// This class writes nothing of its own, so subclasses share the superclass parcel layout.
		super.writeToParcel(dest, flags);
	}
}
