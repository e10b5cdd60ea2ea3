/*
 * Option item built from a numeric id, taking its name from IconItem's id table and its icon from
 * a local table. Parceling adds nothing beyond IdOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.DrawableIds;
import res.ItemLayouts;

public class FilterItem extends IdOptionItem {

    public FilterItem(int id) {
        // The name lookup throws RuntimeException for ids outside 0 to 13, so only those ids can
        // be constructed.
        super(id, IconItem.getNameResId(id), ImageSource.create(getImageResId(id)));
    }

    public FilterItem(Parcel in) {
        super(in);
    }

    /**
     * Ids 0, 1, 6, 7, 9 and 10 have their own drawable, and every other id falls back to the
     * default icon; for example, id 3 gets IconStrings.optionName3 as its name and
     * DrawableIds.defaultIcon as its image.
     */
    public static int getImageResId(int id) {
        switch (id) {
            case 7:
                return DrawableIds.filterIcon7;
            case 1:
                return DrawableIds.filterIcon1;
            case 6:
                return DrawableIds.filterIcon6;

            case 0:
                return DrawableIds.filterIcon0;
            case 9:
                return DrawableIds.optionIcon9;
            case 10:
                return DrawableIds.filterIcon10;
            default:
                return DrawableIds.defaultIcon;
        }
    }


    @Override
    public int getLayout() {
        return ItemLayouts.toolItem;
    }

    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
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
}
