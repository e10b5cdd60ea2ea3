/*
 * Models a color list entry whose color int can be changed after construction and that can carry a
 * numeric min/max range. The int-resource constructor gives ColorItem2 a new MutableColor. The
 * mutableColor field initializer runs after that super call and gets the same object back through
 * super.getColor(). So setColorValue, the thumbnail, getColor, parceling and equality all work on
 * one shared instance. Parceling is left to ColorItem2, which writes getColor() and so writes this
 * MutableColor together with its value.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import res.ItemLayouts;

public class AdjustableColorItem extends ColorItem2 {

    /**
     * Both bounds start at -1, which hasValidRange treats as unset.
     */
    public float minValue = -1;
    public float maxValue = -1;
    public MutableColor mutableColor = (MutableColor) super.getColor();

    public AdjustableColorItem(@StringRes int nameResId) {
        // MutableColor's getColorInt returns its own value field, which starts at 0, so the color
        // int stays 0 until setColorValue is called.
        super(nameResId, new MutableColor(0));
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        int color = mutableColor.getColorInt();
        // Builds a 1×1 ARGB_8888 bitmap from the first array entry, so the requested size is
        // ignored and the thumbnail is just the current color int.
        return Bitmap.createBitmap(new int[]{color, color}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    public AdjustableColorItem(Parcel in) {
        // ColorItem2's parcel constructor reads the color back, and the mutableColor initializer
        // then casts it, so it must have been written as a MutableColor.
        super(in);
    }

    public void setColorValue(int value) {
        mutableColor.setValue(value);
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public model.ColorValue getColor() {
        return mutableColor;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public Class getViewHolderClass() {
        return ColorViewHolder.class;
    }

    public static final Parcelable.Creator<AdjustableColorItem> CREATOR = new Parcelable.Creator<AdjustableColorItem>() {
        @Override
        public AdjustableColorItem createFromParcel(Parcel in) {
            return new AdjustableColorItem(in);
        }

        @Override
        public AdjustableColorItem[] newArray(int size) {
            return new AdjustableColorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode depend only on the color's state, not on the name or the range;
        // because the value is mutable, changing it also changes the hash of an item already
        // stored in a hashed collection.
        return obj instanceof AdjustableColorItem && mutableColor.equals((((AdjustableColorItem) obj).mutableColor));
    }

    @Override
    public int hashCode() {
        return mutableColor.hashCode();
    }

    @Override
    public int getLayout() {
        return ItemLayouts.adjustableColorItem;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public boolean hasValidRange() {
        // A bound of 0 or below counts as unset; for example, min 0 and max 10 gives false, while
        // min 1 and max 10 gives true.
        return minValue > 0 && maxValue > 0;
    }


    /**
     * ColorValue whose reported color int comes from a settable value field rather than from the
     * constructor argument.
     */
    public static class MutableColor extends model.ColorValue {
        public int value;

        public MutableColor(int id) {
            super(id);
        }

        public static final Parcelable.Creator<MutableColor> CREATOR = new Parcelable.Creator<MutableColor>() {
            public MutableColor createFromParcel(Parcel source) {
                return new MutableColor(source);
            }

            public MutableColor[] newArray(int size) {
                return new MutableColor[size];
            }
        };

        public MutableColor(Parcel in) {
            super(in);
            // Reads the value after the superclass fields, in the same order writeToParcel writes
            // them.
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        @Override
        public int getColorInt() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Requires the exact same class, so a plain ColorValue never equals a MutableColor,
            // even with the same fields.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            MutableColor that = (MutableColor) o;

            return value == that.value;
        }
    }
}
