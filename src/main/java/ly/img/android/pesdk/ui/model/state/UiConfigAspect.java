package ly.img.android.pesdk.ui.model.state;

import crop.CropIconSource;
import crop.CropRatio;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.CropItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.PairItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * This stores the configuration of the crop items.
 */
public class UiConfigAspect extends Settings<UiConfigAspect.AspectDirtyEvent> implements Parcelable {
    /**
     * The Show tool enum
     */
    public enum ToolVisibility {
        /**
         * suppress the editor entry button
         */
        SHOW_TOOL_NEVER,
        /**
         * If crop ratio is unmatched show the entry button
         */
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        /**
         * Show the entry button always
         */
        SHOW_TOOL_ALWAYS;

        /**
         * Get All ToolVisibility values
         *
         * @return All ToolVisibility values
         */
        public static ToolVisibility[] all() {
            // Listed in declaration order, so this matches values() and the ordinals stored in the
            // parcel.
            return new ToolVisibility[]{
                    SHOW_TOOL_NEVER,
                    SHOW_TOOL_WHEN_CROP_UNMATCHED,
                    SHOW_TOOL_ALWAYS
            };
        }
    }

    public DataSourceIdItemList cropItems;
    /**
     * The default is to show the entry button only when the crop ratio is unmatched.
     */
    public ToolVisibility showTool = ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    /**
     * The Constructor of the configuration
     */
    public UiConfigAspect() {
        // The reset entry is added before all ratio entries, and the list keeps insertion order.
        super(AspectDirtyEvent.class);
        cropItems = new DataSourceIdItemList();

        // Add a reset button for the crop
        cropItems.addItem(new CropResetItem());

        // Add a free crop entry
        cropItems.addItem(
                new CropItem("imgly_crop_free", CropRatio.RATIO_FREE,
                        ImageSource.create(CropIconSource.FREE)
                ));

        // Add a 1:1 ratio crop entry
        cropItems.addItem(
                new CropItem("imgly_crop_1_1", CropRatio.RATIO_1_1));

        // A pair entry toggles between two crop ratios
        cropItems.addItem(
                new PairItem(
                        new CropItem("imgly_crop_16_9"),
                        // this will be the toggled ratio
                        new CropItem("imgly_crop_9_16")));

        cropItems.addItem(new PairItem(
                new CropItem("imgly_crop_4_3"),
                // this will be the toggled ratio
                new CropItem("imgly_crop_3_4")));

        cropItems.addItem(new PairItem(
                new CropItem("imgly_crop_3_2"),
                // this will be the toggled ratio
                new CropItem("imgly_crop_2_3")));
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
     * Return all crop items.
     *
     * @return the Crop item list
     */
    public DataSourceIdItemList getCropItems() {
        return cropItems;
    }

    /**
     * Returns the show tool enum
     *
     * @return the enum
     */
    public ToolVisibility getShowTool() {
        return showTool;
    }

    /**
     * Set the show tool enum, see {@link ToolVisibility} which options you have
     *
     * @param showTool The new enum to set
     */
    public void setShowTool(ToolVisibility showTool) {
        // Must not be null: writeToParcel calls showTool.ordinal() and would throw
        // NullPointerException.
        this.showTool = showTool;
    }

    /**
     * This event is sent if the config of this config-object is changed.
     */
    public enum AspectDirtyEvent {
        /**
         * This event is sent if the config of this config-object is changed.
         */
        CONFIG_DIRTY;

        public static AspectDirtyEvent[] all() {
            return new AspectDirtyEvent[]{CONFIG_DIRTY};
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
        dest.writeList(cropItems);
        // The visibility is stored by ordinal, so reordering or inserting ToolVisibility constants
        // changes what existing parcels restore to.
        dest.writeInt(showTool.ordinal());
    }

    /**
     * The creator for {@link Parcelable}
     */
    public static final Parcelable.Creator<UiConfigAspect> CREATOR = new Parcelable.Creator<UiConfigAspect>() {
        @Override
        public UiConfigAspect createFromParcel(Parcel in) {
            return new UiConfigAspect(in);
        }

        @Override
        public UiConfigAspect[] newArray(int size) {
            return new UiConfigAspect[size];
        }
    };

    /**
     * Restores the configuration from a parcel.
     *
     * @param in the parcel to read
     */
    public UiConfigAspect(Parcel in) {
        // Superclass state is read first, then crop items, then the visibility, mirroring
        // writeToParcel.
        super(in);
        cropItems = new DataSourceIdItemList();
        cropItems = DataSourceIdItemList.fromParcel(in, CropItem.class.getClassLoader());
        int showToolInt = in.readInt();
        ToolVisibility[] toolValues = ToolVisibility.values();
        // The stored ordinal indexes values(). For example, 1 restores
        // SHOW_TOOL_WHEN_CROP_UNMATCHED, and a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        showTool = toolValues[showToolInt];
    }
}
