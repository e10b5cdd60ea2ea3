/*
 * Option item whose name and icon are looked up from a numeric id in two switch tables. The
 * thumbnail is a static resource image, always rendered at ORIGINAL_THUMBNAIL_SIZE whatever size
 * is requested, and the item is not selectable. FilterItem uses the public name table, and
 * AlignmentItem and ImagePairItem extend this class, so changing an id mapping changes them too.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import res.IconDrawables;
import res.IconStrings;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.ColorIds;
import res.DrawableIds;
import res.ItemLayouts;

public class IconItem extends IdOptionItem {

    public IconItem(int id) {
        super(id, getNameResId(id), ImageSource.create(getImageResId(id)));
    }

    public IconItem(Parcel in) {
        super(in);
    }

    /**
     * Accepts ids 0 to 13 and throws RuntimeException for anything else, which also limits every
     * constructor that calls it; ids 11 and 12 take their strings from ColorIds.
     */
    public static int getNameResId(int id) {
        switch (id) {
            case 0:
                return IconStrings.optionName0;
            case 1:
                return IconStrings.optionName1;
            case 2:
                return IconStrings.optionName2;
            case 3:
                return IconStrings.optionName3;
            case 4:
                return IconStrings.optionName4;
            case 5:
                return IconStrings.optionName5;
            case 6:
                return IconStrings.optionName6;
            case 7:
                return IconStrings.optionName7;
            case 8:
                return IconStrings.optionName8;
            case 9:
                return IconStrings.optionName9;
            case 10:
                return IconStrings.optionName10;
            case 11:
                return ColorIds.optionName11;
            case 12:
                return ColorIds.optionName12;
            case 13:
                return IconStrings.optionName13;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Only ids 2, 6, 7, 8, 9 and 13 have an icon and other ids give 0; for example, id 4 gets
     * IconStrings.optionName4 as its name and resource id 0 is passed to ImageSource.create.
     */
    private static int getImageResId(int id) {
        switch (id) {
            case 6:
                return DrawableIds.optionIcon6;
            case 7:
                return DrawableIds.optionIcon7;
            case 8:
                return DrawableIds.optionIcon8;
            case 9:
                return DrawableIds.optionIcon9;
            case 13:
                return DrawableIds.optionIcon13;
            case 2:
                return IconDrawables.optionIcon2;
            default:
                return 0;
        }
    }


    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // The size argument is dropped, so callers always get the thumbnail at
        // ORIGINAL_THUMBNAIL_SIZE.
        return renderThumbnail(ORIGINAL_THUMBNAIL_SIZE);
    }

    @Override
    public int getLayout() {
        return ItemLayouts.iconItem;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public static final Parcelable.Creator<IconItem> CREATOR = new Parcelable.Creator<IconItem>() {
        @Override
        public IconItem createFromParcel(Parcel in) {
            return new IconItem(in);
        }

        @Override
        public IconItem[] newArray(int size) {
            return new IconItem[size];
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
