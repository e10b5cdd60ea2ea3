/*
 * Icon item whose thumbnail is drawn on demand from a pair of bitmap layers; the index passed to
 * BitmapLayers.renderLayers decides what is rendered. The IconItem constructor still sets the name
 * and a thumbnail source from the id. getThumbnailResId and both getThumbnailBitmap overloads are
 * overridden, so that source is not what is shown.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.BitmapLayers;
import res.DrawableIds;
import res.ItemLayouts;

public class ImagePairItem extends IconItem {
    public int index;
    public BitmapLayers imagePair;


    public ImagePairItem(int id, int index) {
        super(id);

        this.index = index;
        // Only ids 3 and 4 create a layer pair; imagePair stays null for any other accepted id, so
        // getThumbnailBitmap needs one of these two ids.
        switch (id) {
            case 3: {
                imagePair = new BitmapLayers(
                        ImageSource.create(DrawableIds.imagePair3First),
                        ImageSource.create(DrawableIds.imagePair3Second)
                );
                break;
            }
            case 4: {
                imagePair = new BitmapLayers(
                        ImageSource.create(DrawableIds.imagePair4First),
                        ImageSource.create(DrawableIds.imagePair4Second)
                );
                break;
            }

        }
    }


    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public int getThumbnailResId() {
        // Reports no resource id, so BaseItem.getThumbnailSource never builds a source from a
        // resource for this item.
        return 0;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // The size is ignored; after setIndex, the next call renders with the new index.
        return imagePair.renderLayers(index);
    }


    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.iconItem;
    }

    public static final Parcelable.Creator<ImagePairItem> CREATOR = new Parcelable.Creator<ImagePairItem>() {
        @Override
        public ImagePairItem createFromParcel(Parcel in) {
            return new ImagePairItem(in);
        }

        @Override
        public ImagePairItem[] newArray(int size) {
            return new ImagePairItem[size];
        }
    };

    public ImagePairItem(Parcel in) {
        super(in);
        index = in.readInt();
        // Reads the index and the layers after the IconItem fields, in the same order
        // writeToParcel writes them.
        imagePair = in.readParcelable(BitmapLayers.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(index);
        dest.writeParcelable(imagePair, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
