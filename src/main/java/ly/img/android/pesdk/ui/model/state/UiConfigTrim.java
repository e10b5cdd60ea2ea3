package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This stores the configuration of the trim tool.
 * It has no available options.
 */
public class UiConfigTrim extends Settings<UiConfigTrim.TrimDirtyEvent> implements Parcelable {
    /**
     * The Constructor of the configuration
     */
    public UiConfigTrim() {
        // This config has no fields of its own; only superclass state exists.
        super(UiConfigTrim.TrimDirtyEvent.class);
    }

    /**
     * Always returns false.
     *
     * @return returns always false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * This event is sent if the config of this config-object is changed.
     */
    public enum TrimDirtyEvent {
        /**
         * This event is sent if the config of this config-object is changed.
         */
        CONFIG_DIRTY;

        public static TrimDirtyEvent[] all() {
            return new TrimDirtyEvent[]{CONFIG_DIRTY};
        }
    }

    /**
     * Describe the content of this object to the system.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the objects of this config to the parcel.
     *
     * @param dest Package to save the objects.
     * @param flags Flags for the parcelWrite implementation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass state is written, so the parcel constructor reads only that. A new field
        // must be written here and read there at the same position.
        super.writeToParcel(dest, flags);
        // Nothing to do.
    }

    /**
     * The creator for {@link Parcelable}
     */
    public static final Parcelable.Creator<UiConfigTrim> CREATOR = new Parcelable.Creator<UiConfigTrim>() {
        @Override
        public UiConfigTrim createFromParcel(Parcel in) {
            return new UiConfigTrim(in);
        }

        @Override
        public UiConfigTrim[] newArray(int size) {
            return new UiConfigTrim[size];
        }
    };

    /**
     * Restores the configuration from a parcel.
     *
     * @param in the parcel to read
     */
    public UiConfigTrim(Parcel in) {
        super(in);
        // Nothing to do.
    }
}
