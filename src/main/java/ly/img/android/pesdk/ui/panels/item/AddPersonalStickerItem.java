/*
 * List entry for adding a personal sticker. It is not selectable and uses the add-personal-sticker
 * layout with DefaultViewHolder. It adds no fields, so it relies on IdentifiedItem for its data
 * and parceling.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import res.OptionLabels;
import res.ItemLayouts;
import res.DrawableIds;

public class AddPersonalStickerItem extends IdentifiedItem {

    public static final Parcelable.Creator<AddPersonalStickerItem> CREATOR = new Parcelable.Creator<AddPersonalStickerItem>() {
        @Override
        public AddPersonalStickerItem createFromParcel(Parcel in) {
            return new AddPersonalStickerItem(in);
        }

        @Override
        public AddPersonalStickerItem[] newArray(int size) {
            return new AddPersonalStickerItem[size];
        }
    };

    public AddPersonalStickerItem(String identifier,  int labelRes, ImageSource thumbnail) {
        super(identifier, labelRes, thumbnail);
    }

    /**
     * The default form fills in a fixed identifier, the add-personal-sticker label and a drawable
     * thumbnail.
     */
    public AddPersonalStickerItem() {
        this("imgly_add_personal_sticker", OptionLabels.addPersonalSticker, ImageSource.create(DrawableIds.addPersonalSticker));
    }

    /**
     * Reads only what IdentifiedItem wrote. This class adds no parceled fields, which is why
     * writeToParcel just delegates.
     */
    public AddPersonalStickerItem(Parcel in) {
        super(in);
    }


    @Override
    public int getLayout() {
        return ItemLayouts.addPersonalStickerItem;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
