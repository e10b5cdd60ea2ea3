/*
 * Selectable overlay entry shown with OverlayViewHolder. It adds no state to IdentifiedItem, so
 * parceling only delegates, and its layout depends on whether it is the none entry.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import res.ItemLayouts;

public class OverlayItem extends IdentifiedItem {

    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel in) {
            return new OverlayItem(in);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    public OverlayItem(String identifier,  int labelRes, ImageSource thumbnail) {
        super(identifier, labelRes, thumbnail);
    }

    /**
     * String-label form, where the first argument is passed on as the identifier.
     */
    public OverlayItem(String basedOn, String label, ImageSource thumbnail) {
        super(basedOn, label, thumbnail);
    }


    public OverlayItem(Parcel in) {
        super(in);
    }

    // The "none" item uses the preview layout only when enabled in the view holder.
    @Override
    public int getLayout() {
        // Example: the identifier imgly_overlay_none with the flag true gets the preview layout.
        // The same identifier with the flag false, or any other identifier, gets the plain overlay
        // layout. The identifier must be non-null here.
        return (identifier.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM) ? ItemLayouts.overlayItemWithPreview : ItemLayouts.overlayItem;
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
    public boolean isSelectable() {
        return true;
    }

    @Override
    public Class getViewHolderClass() {
        return OverlayViewHolder.class;
    }
}
