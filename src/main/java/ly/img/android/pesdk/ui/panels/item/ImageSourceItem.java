package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import assets.ItemDataSource;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Non-selectable entry that shows an image source. It does not override the view holder, so the
 * superclass choice applies.
 */
public class ImageSourceItem extends IdentifiedItem {
	public static final Parcelable.Creator<ImageSourceItem> CREATOR = new Parcelable.Creator<ImageSourceItem>() {
		public ImageSourceItem createFromParcel(Parcel source) {
			return new ImageSourceItem(source);
		}

		public ImageSourceItem[] newArray(int size) {
			return new ImageSourceItem[size];
		}
	};

	public ImageSourceItem(String identifier, String name, ImageSource imageSource) {
		super(identifier, name, imageSource);
	}

	/** The entry of a sticker asset (a personal sticker of a saved edit), shown with its image. */
	public static ImageSourceItem createFromAsset(ItemDataSource asset) {
		return new ImageSourceItem(asset.getId(), "", asset.getImageSource());
	}

	public ImageSourceItem(String identifier, int name, ImageSource imageSource) {
		super(identifier, name, imageSource);
	}

	@Override
	public int getLayout() {
		return ImageSourceResources.ImageSourceLayouts.image_source_item;
	}

	/**
	 * This Loads an {@code ImageSourceItem} from a {@link Parcel}
	 *
	 * @param in the parcel to load from.
	 */
	public ImageSourceItem(Parcel in) {
		super(in);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Builds an item from a config data source, reusing its id and image. The name is an empty
	 * string, never null.
	 */
	public static ImageSourceItem fromSource(assets.ItemDataSource source) {
		return new ImageSourceItem(source.getId(), "", source.getImageSource());
	}
}
