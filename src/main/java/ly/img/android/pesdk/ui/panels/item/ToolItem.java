/*
 * Tool option item whose name and icon come from two switch tables keyed by a numeric id.
 * Parceling adds nothing beyond IdOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.ToolDrawables;
import res.ToolStrings;
import res.ColorIds;
import res.DrawableIds;
import res.ItemLayouts;

public class ToolItem extends IdOptionItem {

    public ToolItem(int id) {
        super(id, getNameResId(id), ImageSource.create(getImageResId(id)));
    }

    public ToolItem(Parcel in) {
        super(in);
    }


    /**
     * Accepts ids 0 to 5 and throws RuntimeException otherwise; ids 3 and 4 reuse the ColorIds
     * names that IconItem gives ids 11 and 12.
     */
    public static int getNameResId(int id) {
        switch (id) {
            case 0:
                return ToolStrings.toolName0;
            case 1:
                return ToolStrings.toolName1;
            case 2:
                return ToolStrings.toolName2;
            case 3:
                return ColorIds.optionName11;
            case 4:
                return ColorIds.optionName12;
            case 5:
                return ToolStrings.toolName5;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Ids 0, 2 and 5 have their own icon and the rest use the default, so id 1 gets
     * ToolStrings.toolName1 with DrawableIds.defaultIcon; id 2 shares its icon with IconItem id 9,
     * and id 5 shares its icon with FilterItem id 0.
     */
    public static int getImageResId(int id) {
        switch (id) {
            case 0:
                return ToolDrawables.toolIcon0;
            case 2:
                return DrawableIds.optionIcon9;
            case 5:
                return DrawableIds.filterIcon0;
            default:
                return DrawableIds.defaultIcon;
        }
    }


    @Override
    public int getLayout() {
        return ItemLayouts.toolItem;
    }

    public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel in) {
            return new ToolItem(in);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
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
