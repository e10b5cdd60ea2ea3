/*
 * Plain identified option button that is not selectable and uses the default layout and view
 * holder. It adds no state, so parceling writes exactly what IdentifiedItem writes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import res.ItemLayouts;

/**
 * Default option button without functionality
 *
 */
public class DefaultItem extends IdentifiedItem {
    /**
     * The first argument becomes the IdentifiedItem identifier, while nameResId is resolved
     * through the application context into the display name.
     */
    public DefaultItem(String name, int nameResId, ImageSource thumbnailSource) {
        super(name, nameResId, thumbnailSource);
    }

    public DefaultItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        // Reports the item as not selectable, unlike the color and blend mode items, which return
        // true.
        return false;
    }

    @Override
    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    public static final Parcelable.Creator<DefaultItem> CREATOR = new Parcelable.Creator<DefaultItem>() {
        @Override
        public DefaultItem createFromParcel(Parcel in) {
            return new DefaultItem(in);
        }

        @Override
        public DefaultItem[] newArray(int size) {
            return new DefaultItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getLayout() {
        return ItemLayouts.defaultItem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
