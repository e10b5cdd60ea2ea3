/*
 * Tool item with a checked flag that chooses between two fixed images for its thumbnail, which is
 * why the thumbnail is not static. Only the flag is parceled, as one byte after the ToolItem data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.ToggleImages;

public class ToggleOptionItem extends ToolItem {
    public static final Parcelable.Creator<ToggleOptionItem> CREATOR = new Parcelable.Creator<ToggleOptionItem>() {
        @Override
        public ToggleOptionItem createFromParcel(Parcel in) {
            return new ToggleOptionItem(in);
        }

        @Override
        public ToggleOptionItem[] newArray(int size) {
            return new ToggleOptionItem[size];
        }
    };

    /**
     * Field initializers run after super(in) returns, so an unparceled item gets these default
     * images again, not any images that were set before parceling.
     */
    public ImageSource checkedImage = ImageSource.create(ToggleImages.checked), uncheckedImage = ImageSource.create(ToggleImages.unchecked);
    public boolean checked = false;

    public ToggleOptionItem(int labelRes) {
        super(labelRes);
    }

    public ToggleOptionItem(Parcel in) {
        // ToolItem state is read first, then the checked flag.
        super(in);
        // Any non-zero byte counts as checked, matching the 1 or 0 written by writeToParcel.
        this.checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int maxSize) {
        return getImageSource().getBitmap();
    }

    /**
     * The thumbnail bitmap comes from whichever source this returns, so setChecked changes the
     * next thumbnail.
     */
    public ImageSource getImageSource() {
        return checked ? checkedImage : uncheckedImage;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

}
