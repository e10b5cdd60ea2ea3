/*
 * Selectable list entry for a single blending.BlendMode, identified by the constant's name.
 * Equality and hashing use only the blend mode. Parceling appends the mode's ordinal after the
 * IdentifiedItem fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import res.ItemLayouts;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

public class BlendModeItem extends IdentifiedItem {

    public blending.BlendMode blendMode;

    public BlendModeItem(@StringRes int nameResId, blending.BlendMode blendMode) {
        // The identifier is blendMode.name(), so blendMode must be non-null here, even though the
        // parcel path allows null.
        super(blendMode.name(), nameResId);
        this.blendMode = blendMode;
    }

    public BlendModeItem(Parcel in) {
        super(in);
        int tmpBlendMode = in.readInt();
        // The value -1 stands for null. The ordinal maps back correctly only while blending.BlendMode
        // keeps its constant order.
        blendMode = tmpBlendMode == -1 ? null : blending.BlendMode.values()[tmpBlendMode];
    }

    @Override
    public int getLayout() {
        return ItemLayouts.blendModeItem;
    }

    public blending.BlendMode getBlendMode() {
        return blendMode;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public Class getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    public static final Parcelable.Creator<BlendModeItem> CREATOR = new Parcelable.Creator<BlendModeItem>() {
        @Override
        public BlendModeItem createFromParcel(Parcel in) {
            return new BlendModeItem(in);
        }

        @Override
        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BlendModeItem that = (BlendModeItem) o;

        // Compares only the enum constant, overriding IdentifiedItem's identifier check, so two
        // items with the same mode are equal even when their display names differ.
        return blendMode == that.blendMode;

    }

    @Override
    public int hashCode() {
        // Null maps to 0, so an item rebuilt from a -1 parcel value can still be hashed.
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes -1 for null so the parcel constructor can tell it apart from ordinal 0.
        dest.writeInt(blendMode == null ? -1 : blendMode.ordinal());
    }
}
