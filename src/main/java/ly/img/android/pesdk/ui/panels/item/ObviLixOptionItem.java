/*
 * IdentifiedItem subclass that adds no state of its own. Parceling delegates entirely to
 * IdentifiedItem, and only the layout, view holder and selectability are overridden.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.ObviLixViewHolder;
import res.ItemLayouts;

/**
 * Selectable identified item shown with ObviLixViewHolder and its own layout.
 */
public class ObviLixOptionItem extends IdentifiedItem {

    public static final Parcelable.Creator<ObviLixOptionItem> CREATOR = new Parcelable.Creator<ObviLixOptionItem>() {
        @Override
        public ObviLixOptionItem createFromParcel(Parcel in) {
            return new ObviLixOptionItem(in);
        }

        @Override
        public ObviLixOptionItem[] newArray(int size) {
            return new ObviLixOptionItem[size];
        }
    };


    /**
     * Takes the label as a resource id; this class has no string-label form.
     */
    public ObviLixOptionItem(String identifier,  int labelRes, ImageSource thumbnail) {
        super(identifier, labelRes, thumbnail);
    }


    /**
     * Reads only the IdentifiedItem fields, which matches writeToParcel, since that writes nothing
     * extra.
     */
    public ObviLixOptionItem(Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int getLayout() {
        return ItemLayouts.obviLixItem;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public Class getViewHolderClass() {
        return ObviLixViewHolder.class;
    }

}
