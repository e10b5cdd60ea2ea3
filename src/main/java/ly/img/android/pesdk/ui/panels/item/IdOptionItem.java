/*
 * Base item that carries an integer option id alongside the label and thumbnail held by BaseItem.
 * It parcels the id after the BaseItem data and is shown with DefaultViewHolder and the option
 * layout.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import res.ItemLayouts;

/**
 * Simple item class which is selectable and defined by an option_id
 */
public class IdOptionItem extends BaseItem {

    public static final Parcelable.Creator<IdOptionItem> CREATOR = new Parcelable.Creator<IdOptionItem>() {
        @Override
        public IdOptionItem createFromParcel(Parcel in) {
            return new IdOptionItem(in);
        }

        @Override
        public IdOptionItem[] newArray(int size) {
            return new IdOptionItem[size];
        }
    };
    /**
     * Public and mutable; subclasses such as IconOptionItem read it directly.
     */
    public int optionId;

    public IdOptionItem(int optionId, String label, ImageSource thumbnail) {
        super(label, thumbnail);
        this.optionId = optionId;
    }

    /**
     * Label-only form, with no thumbnail passed to BaseItem.
     */
    public IdOptionItem(int optionId, int labelRes) {
        super(labelRes);
        this.optionId = optionId;
    }

    public IdOptionItem(int optionId, int labelRes, ImageSource thumbnail) {
        super(labelRes, thumbnail);
        this.optionId = optionId;
    }

    /**
     * Leaves the label and thumbnail to BaseItem's no-argument constructor.
     */
    public IdOptionItem(int optionId) {
        this.optionId = optionId;
    }

    /**
     * Must read in the order writeToParcel writes, BaseItem state first and then the id.
     * Subclasses that add fields read them after this constructor returns.
     */
    public IdOptionItem(Parcel in) {
        super(in);
        optionId = in.readInt();
    }

    /**
     * @return The id of this item
     */
    public int getOptionId() {
        return optionId;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.optionItem;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(optionId);
    }


    /**
     * {@inheritDoc}
     *
     * @return true only if it is the same instance
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }
}
