/*
 * Carries one colour int through a Parcel: writeToParcel writes only that int and the Parcel
 * constructor, which CREATOR calls, reads it back, so the two must change together.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A colour of a colour list (stickers, text, text designs) as an ARGB int.
 */
public class ColorValue implements Parcelable {
    private final int color;

    public ColorValue(int color) {
        this.color = color;
    }

    protected ColorValue(Parcel in) {
        color = in.readInt();
    }

    public int getColorInt() {
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorValue && ((ColorValue) o).color == color;
    }

    /**
     * Equality compares only the int, so the int itself is a consistent hash, and two instances of
     * one colour act as the same map key.
     */
    @Override
    public int hashCode() {
        return color;
    }

    public static final Creator<ColorValue> CREATOR = new Creator<ColorValue>() {
        public ColorValue createFromParcel(Parcel source) {
            return new ColorValue(source);
        }

        public ColorValue[] newArray(int size) {
            return new ColorValue[size];
        }
    };
}
