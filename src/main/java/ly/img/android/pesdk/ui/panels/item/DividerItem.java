/*
 * A list entry drawn with ItemLayouts.divider that can be neither selected nor clicked. It holds
 * only its option id and has no fields of its own to parcel beyond those of IdOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import res.ItemLayouts;

/**
 * A thin bar between groups of a list; it can't be selected or clicked.
 */
public class DividerItem extends IdOptionItem {
    public static final Parcelable.Creator<DividerItem> CREATOR = new Parcelable.Creator<DividerItem>() {
        @Override
        public DividerItem createFromParcel(Parcel in) {
            return new DividerItem(in);
        }

        @Override
        public DividerItem[] newArray(int size) {
            return new DividerItem[size];
        }
    };

    public DividerItem(int optionId) {
        super(optionId);
    }

    public DividerItem(Parcel in) {
        // There are no extra fields, so the superclass reads everything.
        super(in);
    }

    @Override
    public int getLayout() {
        return ItemLayouts.divider;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
