/*
 * Icon item that shows one of three alignment icons, chosen by a settable Paint.Align value. The
 * constructor preloads one ImageSource for each Paint.Align constant and stores it by ordinal.
 * After that, setAlignment only changes the index that getThumbnailBitmap reads, and no new image
 * is created.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import res.IconDrawables;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class AlignmentItem extends IconItem {
    public Paint.Align alignment;
    public ImageSource[] alignedImages;

    public AlignmentItem(int id, Paint.Align alignment) {
        // IconItem resolves the name from the id, so the id must be one that IconItem.getNameResId
        // accepts.
        super(id);
        this.alignment = alignment;
        // The array length and indices follow the Paint.Align ordinals, so every constant gets its
        // own slot.
        this.alignedImages = new ImageSource[Paint.Align.values().length];
        for (Paint.Align align : Paint.Align.values()) {
            this.alignedImages[align.ordinal()] = ImageSource.create(getAlignResId(align));
        }
    }

    public AlignmentItem(Parcel in) {
        super(in);

        int tmpAlignment = in.readInt();
        // -1 marks a null alignment; other values map back by ordinal, matching how writeToParcel
        // writes them.
        alignment = tmpAlignment == -1 ? null : Paint.Align.values()[tmpAlignment];
        alignedImages = in.createTypedArray(ImageSource.CREATOR);
    }


    public int getAlignResId(Paint.Align align) {
        switch (align) {
            case LEFT:
                return IconDrawables.alignLeft;
            case RIGHT:
                return IconDrawables.alignRight;
            case CENTER:
                return IconDrawables.alignCenter;
            default:
                // Only reached for a Paint.Align constant other than LEFT, RIGHT and CENTER.
                throw new RuntimeException("Unsupported align");
        }
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // Ignores size and needs a non-null alignment, since the alignment's ordinal picks the
        // preloaded image.
        return alignedImages[alignment.ordinal()].getBitmap();
    }


    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
    }

    public static final Parcelable.Creator<AlignmentItem> CREATOR = new Parcelable.Creator<AlignmentItem>() {
        @Override
        public AlignmentItem createFromParcel(Parcel in) {
            return new AlignmentItem(in);
        }

        @Override
        public AlignmentItem[] newArray(int size) {
            return new AlignmentItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(alignment == null ? -1 : alignment.ordinal());
        dest.writeTypedArray(alignedImages, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
