/*
 * IconOptionItem whose thumbnail is not static: it is rendered by passing thumbnailIndex to a
 * two-layer BitmapLayers built from fixed drawables. The layers and then the index are parceled
 * after the IconOptionItem data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.BitmapLayers;
import res.DrawableIds;

public class ThumbnailOptionItem extends IconOptionItem {
    public static final Parcelable.Creator<ThumbnailOptionItem> CREATOR = new Parcelable.Creator<ThumbnailOptionItem>() {
        @Override
        public ThumbnailOptionItem createFromParcel(Parcel in) {
            return new ThumbnailOptionItem(in);
        }

        @Override
        public ThumbnailOptionItem[] newArray(int size) {
            return new ThumbnailOptionItem[size];
        }
    };
    public int thumbnailIndex;
    public BitmapLayers thumbnails;


    /**
     * optionId still goes through IconOptionItem's lookups, so only ids that have both a label and
     * an icon can be used.
     */
    public ThumbnailOptionItem(int optionId, int thumbnailIndex) {
        super(optionId);
        this.thumbnailIndex = thumbnailIndex;
        thumbnails = new BitmapLayers(ImageSource.create(DrawableIds.thumbnailFirstLayer),ImageSource.create(DrawableIds.thumbnailSecondLayer));
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int maxSize) {
        return thumbnails.renderLayers(thumbnailIndex);
    }

    public ThumbnailOptionItem(Parcel in) {
        // Reads the layers and then the index after the IconOptionItem data, the same order
        // writeToParcel writes them.
        super(in);
        thumbnails = in.readParcelable(BitmapLayers.class.getClassLoader());
        thumbnailIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(thumbnails, flags);
        dest.writeInt(thumbnailIndex);
    }

    /**
     * Overrides the true result inherited from IconOptionItem.
     */
    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    /**
     * Changes the index used by the next render and keeps the same layers.
     */
    public void setThumbnailIndex(int thumbnailIndex) {
        this.thumbnailIndex = thumbnailIndex;
    }
}
