/*
 * IdOptionItem that can never be selected. It adds no fields, so parceling reads and writes only
 * the IdOptionItem data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class UnselectableOptionItem extends IdOptionItem {
    public static final Parcelable.Creator<UnselectableOptionItem> CREATOR = new Parcelable.Creator<UnselectableOptionItem>() {
        @Override
        public UnselectableOptionItem createFromParcel(Parcel in) {
            return new UnselectableOptionItem(in);
        }

        @Override
        public UnselectableOptionItem[] newArray(int size) {
            return new UnselectableOptionItem[size];
        }
    };

    /**
     * Requires a label resource and a thumbnail, and keeps the id in IdOptionItem's public
     * optionId field.
     */
    public UnselectableOptionItem(int optionId, int labelRes, ImageSource thumbnail) {
        super(optionId, labelRes, thumbnail);
    }

    /**
     * Relies on IdOptionItem's read order: BaseItem data first, then the option id.
     */
    public UnselectableOptionItem(Parcel in) {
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
}
