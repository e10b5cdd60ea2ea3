/*
 * Holds the focus tool's list of mode entries. Direct construction fills it with one entry per id;
 * the parcel constructor reads it back instead. writeToParcel and the parcel constructor handle
 * the base settings first and the list second, and CREATOR rebuilds instances through the parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.FocusModeItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * The focus modes the focus tool offers: none, radial, mirrored, linear and gaussian.
 */
public class UiConfigFocus extends Settings<UiConfigFocus.FocusDirtyEvent> implements Parcelable {
    public DataSourceArrayList<FocusModeItem> focusModeList;

    public UiConfigFocus() {
        super(FocusDirtyEvent.class);
        focusModeList = new DataSourceArrayList<>();
        // The loop runs over ids 0 to 4 inclusive, so it adds five entries in id order.
        for (int id = 0; id <= 4; id++) {
            focusModeList.add(new FocusModeItem(id));
        }
    }

    public UiConfigFocus(Parcel in) {
        super(in);
        // Read after super has consumed its part, matching writeToParcel; the item class loader
        // lets the parcel rebuild FocusModeItem entries.
        focusModeList = DataSourceArrayList.readFromParcel(in, FocusModeItem.class.getClassLoader());
    }

    public DataSourceArrayList<FocusModeItem> getFocusModeList() {
        return focusModeList;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after super.writeToParcel, so the parcel constructor, which reads super first,
        // finds the list where it expects it.
        dest.writeList(focusModeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum FocusDirtyEvent {
        CONFIG_DIRTY
    }

    public static final Parcelable.Creator<UiConfigFocus> CREATOR = new Parcelable.Creator<UiConfigFocus>() {
        @Override
        public UiConfigFocus createFromParcel(Parcel in) {
            return new UiConfigFocus(in);
        }

        @Override
        public UiConfigFocus[] newArray(int size) {
            return new UiConfigFocus[size];
        }
    };
}
