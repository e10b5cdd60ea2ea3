package ly.img.android.pesdk.ui.model.state;

import blending.BlendMode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

import overlay.OverlayAsset;

/**
 * This stores the configuration of the overlay items and their blend modes.
 */
public class UiConfigOverlay extends Settings<UiConfigOverlay.OverlayDirtyEvent> implements Parcelable {
    /**
     * Creates an overlay config with no overlays set.
     */
    public UiConfigOverlay() {
        // The overlays field is set to an empty list before this body runs; only the blend modes
        // get defaults.
        super(UiConfigOverlay.OverlayDirtyEvent.class);

        // The nine blend modes are kept in the order they are added here.
        blendModes = new DataSourceIdItemList();
        blendModes.addItem(new BlendModeItem(OverlayAsset.normal, BlendMode.NORMAL));
        blendModes.addItem(new BlendModeItem(OverlayAsset.multiply, BlendMode.MULTIPLY));
        blendModes.addItem(new BlendModeItem(OverlayAsset.overlay, BlendMode.OVERLAY));
        blendModes.addItem(new BlendModeItem(OverlayAsset.screen, BlendMode.SCREEN));
        blendModes.addItem(new BlendModeItem(OverlayAsset.lighten, BlendMode.LIGHTEN));
        blendModes.addItem(new BlendModeItem(OverlayAsset.softLight, BlendMode.SOFT_LIGHT));
        blendModes.addItem(new BlendModeItem(OverlayAsset.hardLight, BlendMode.HARD_LIGHT));
        blendModes.addItem(new BlendModeItem(OverlayAsset.darken, BlendMode.DARKEN));
        blendModes.addItem(new BlendModeItem(OverlayAsset.colorBurn, BlendMode.COLOR_BURN));

    }

    public DataSourceIdItemList overlays = new DataSourceIdItemList();
    public DataSourceIdItemList blendModes;

    /**
     * Returns false.
     *
     * @return always false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    public DataSourceIdItemList getBlendModes() {
        return blendModes;
    }

    /**
     * Return the overlays
     *
     * @return the overlays
     */
    public DataSourceIdItemList getOverlays() {
        return overlays;
    }

    /**
     * Set the overlays for this config
     *
     * @param overlays the overlays
     */
    public void setOverlays(List<IdentifiedItem> overlays) {
        // The items go into the existing list object, so a reference taken from getOverlays()
        // stays the one in use.
        this.overlays.replaceItems(overlays);
    }

    /**
     * This event is sent if the config of this config-object is changed.
     */
    public enum OverlayDirtyEvent {
        /**
         * This event is sent if the config of this config-object is changed.
         */
        CONFIG_DIRTY;

        public static OverlayDirtyEvent[] all() {
            return new OverlayDirtyEvent[]{CONFIG_DIRTY};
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
        super.writeToParcel(dest, flags);
        dest.writeList(this.overlays);
        // Overlays are written before blend modes; the parcel constructor must read them in the
        // same order.
        dest.writeList(this.blendModes);
    }

    /**
     * The creator for {@link Parcelable}
     */
    public static final Parcelable.Creator<UiConfigOverlay> CREATOR = new Parcelable.Creator<UiConfigOverlay>() {
        @Override
        public UiConfigOverlay createFromParcel(Parcel in) {
            return new UiConfigOverlay(in);
        }

        @Override
        public UiConfigOverlay[] newArray(int size) {
            return new UiConfigOverlay[size];
        }
    };

    /**
     * Restores the configuration from a parcel.
     *
     * @param in the parcel to read
     */
    public UiConfigOverlay(Parcel in) {
        super(in);
        blendModes = new DataSourceIdItemList();
        // The order must match writeToParcel: overlays first, then blend modes, each with its own
        // item class loader.
        this.overlays = DataSourceIdItemList.fromParcel(in, OverlayItem.class.getClassLoader());
        this.blendModes = DataSourceIdItemList.fromParcel(in, BlendModeItem.class.getClassLoader());
    }
}
