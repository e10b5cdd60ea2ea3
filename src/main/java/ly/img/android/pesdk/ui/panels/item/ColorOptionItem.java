/*
 * ColorItem2 variant that changes only how it is shown: it renders with ColorViewHolder and the
 * color-option layout. It adds no fields, so it parcels exactly the data ColorItem2 writes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import res.ItemLayouts;
import model.ColorValue;

public class ColorOptionItem extends ColorItem2 {
    public static final Parcelable.Creator<ColorOptionItem> CREATOR = new Parcelable.Creator<ColorOptionItem>() {
        @Override
        public ColorOptionItem createFromParcel(Parcel in) {
            return new ColorOptionItem(in);
        }

        @Override
        public ColorOptionItem[] newArray(int size) {
            return new ColorOptionItem[size];
        }
    };

    /**
     * The label is given either as text or as a resource id, and both forms pass the color value
     * straight to ColorItem2.
     */
    public ColorOptionItem(String label, ColorValue value) {
        super(label, value);
    }

    public ColorOptionItem(int labelRes, ColorValue value) {
        super(labelRes, value);
    }

    public ColorOptionItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Class getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.colorOptionItem;
    }
}
