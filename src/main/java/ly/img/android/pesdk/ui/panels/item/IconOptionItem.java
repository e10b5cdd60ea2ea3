/*
 * Option item whose label and icon are both looked up from its numeric option id through two
 * switch tables. It has a static thumbnail and uses the shared option layout, and only ids 10 to
 * 13 are selectable. It adds no parceled fields, so it reads and writes exactly what IdOptionItem
 * does.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.OptionLabels;
import res.OptionIcons;
import res.ColorIds;
import res.DrawableIds;
import res.ItemLayouts;

public class IconOptionItem extends IdOptionItem {
    public static final Parcelable.Creator<IconOptionItem> CREATOR = new Parcelable.Creator<IconOptionItem>() {
        @Override
        public IconOptionItem createFromParcel(Parcel in) {
            return new IconOptionItem(in);
        }

        @Override
        public IconOptionItem[] newArray(int size) {
            return new IconOptionItem[size];
        }
    };


    /**
     * A usable id must appear in both tables: 1 to 7, 10 to 14, or 16. Ids 0, 8 and 9 have a label
     * but no icon, and any other id has neither, so the constructor throws RuntimeException for
     * them.
     */
    public IconOptionItem(int optionId) {
        super(optionId, getLabelResource(optionId), ImageSource.create(getIconResource(optionId)));
    }

    public IconOptionItem(Parcel in) {
        super(in);
    }

    /**
     * Ids 1 and 2 share one label, and ids 8 and 9 take their values from ColorIds. An unlisted id
     * such as 15 throws, with the id in the message.
     */
    public static int getLabelResource(int optionId) {

        switch (optionId) {
            case 0:
                return OptionLabels.addPersonalSticker;
            case 1:
            case 2:
                return OptionLabels.option1And2;
            case 3:
                return OptionLabels.option3;
            case 4:
                return OptionLabels.option4;
            case 5:
                return OptionLabels.option5;
            case 6:
                return OptionLabels.option6;
            case 7:
                return OptionLabels.option7;
            case 8:
                return ColorIds.option8;
            case 9:
                return ColorIds.option9;
            case 10:
                return OptionLabels.option10;
            case 11:
                return OptionLabels.option11;
            case 12:
                return OptionLabels.option12;
            case 13:
                return OptionLabels.option13;
            case 14:
                return OptionLabels.option14;
            case 16:
                return OptionLabels.option16;
        }
        throw new RuntimeException("Option not supported id:" + optionId);
    }

    /**
     * Case 1 has no return of its own and falls through to case 2, so both ids get the same
     * drawable. Unlisted ids throw without naming the id.
     */
    public static int getIconResource(int optionId) {

        switch (optionId) {
            case 1:

            case 2:
                return DrawableIds.option1And2;
            case 3:
                return DrawableIds.option3;
            case 4:
                return DrawableIds.option4;
            case 5:
                return DrawableIds.option5;
            case 6:
                return DrawableIds.option6;
            case 7:
                return DrawableIds.option7;
            case 10:
                return OptionIcons.option10;
            case 11:
                return OptionIcons.option11;
            case 12:
                return OptionIcons.option12;
            case 13:
                return DrawableIds.option13;
            case 14:
                return DrawableIds.option14;
            case 16:
                return DrawableIds.option16;
        }
        throw new RuntimeException("Option not supported");
    }

    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.optionItem;
    }

    /**
     * Example: an item built with id 12 is selectable and one with id 14 is not. The check reads
     * the public optionId field, so it follows any later change to that field.
     */
    @Override
    public boolean isSelectable() {
        return (optionId == 12
                || optionId == 10
                || optionId == 11
                || optionId == 13);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
