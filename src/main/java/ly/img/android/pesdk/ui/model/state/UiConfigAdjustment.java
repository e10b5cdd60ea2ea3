/*
 * Holds the adjustment panel's default tool list and option list, builds both in the no-argument
 * constructor, and carries them through a Parcel. Dirty events are typed by AdjustmentDirtyEvent
 * through the Settings base. The Parcel constructor must read in the same order that writeToParcel
 * writes: superclass state first, then tools, then options.
 */
package ly.img.android.pesdk.ui.model.state;

import adjustment.ToolIcon;
import adjustment.ToolId;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.DividerItem;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.panels.item.RangeItem;
import ly.img.android.pesdk.ui.panels.item.ToggleItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import res.DrawableIds;

/**
 * This stores the configuration of the adjustment tools and their options.
 */
public class UiConfigAdjustment extends Settings<UiConfigAdjustment.AdjustmentDirtyEvent> implements Parcelable {

    /**
     * Range tools shown in the panel; findTool searches this list, and the Parcel constructor
     * replaces it wholesale.
     */
    public DataSourceArrayList<RangeItem> tools;
    /**
     * Panel options: one divider followed by two toggles, both initially off.
     */
    public DataSourceArrayList<IdOptionItem> options;

    /**
     * The Constructor of the configuration
     */
    public UiConfigAdjustment() {
        // Registers AdjustmentDirtyEvent as this config's event type with the Settings base.
        super(AdjustmentDirtyEvent.class);
        tools = new DataSourceArrayList<>();
        // Insertion order fixes each tool's position in the list, and findTool returns the first
        // match, so a duplicate option id would hide any later entry.
        tools.add(new RangeItem(3, ToolId.brightness, ImageSource.create(DrawableIds.brightness)));
        tools.add(new RangeItem(4, ToolId.contrast, ImageSource.create(ToolIcon.contrast)));
        tools.add(new RangeItem(8, ToolId.exposure, ImageSource.create(ToolIcon.exposure)));
        tools.add(new RangeItem(10, ToolId.gamma, ImageSource.create(ToolIcon.gamma)));
        tools.add(new RangeItem(5, ToolId.saturation, ImageSource.create(ToolIcon.saturation)));
        tools.add(new RangeItem(6, ToolId.shadows, ImageSource.create(ToolIcon.shadows)));
        tools.add(new RangeItem(7, ToolId.highlights, ImageSource.create(ToolIcon.highlights)));
        tools.add(new RangeItem(16, ToolId.sharpness, ImageSource.create(ToolIcon.sharpness)));
        tools.add(new RangeItem(11, ToolId.clarity, ImageSource.create(ToolIcon.clarity)));
        tools.add(new RangeItem(17, ToolId.blackAndWhite, ImageSource.create(ToolIcon.blackAndWhite)));
        tools.add(new RangeItem(12, ToolId.whiteBalanceTint,
                ImageSource.create(ToolIcon.whiteBalanceTint)));
        tools.add(new RangeItem(9, ToolId.whiteBalanceTemperature,
                ImageSource.create(ToolIcon.whiteBalanceTemperature)));
        tools.add(new RangeItem(15, ToolId.vignette, ImageSource.create(ToolIcon.vignette)));

        options = new DataSourceArrayList<>();
        options.add(new DividerItem(1));
        options.add(new ToggleItem(0, DrawableIds.firstToggle, false));
        options.add(new ToggleItem(1, DrawableIds.secondToggle, false));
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
     * Linear scan that returns the first tool whose option id equals id, or null when none
     * matches, so callers must handle null; for example, when no tool has id 99, findTool(99)
     * returns null.
     */
    public RangeItem findTool(int id) {
        for (RangeItem tool : (Iterable<RangeItem>) tools) {
            if (tool.getOptionId() == id) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Returns the field's own list instance, so caller edits change this config directly.
     */
    public DataSourceArrayList<RangeItem> getTools() {
        return tools;
    }

    public DataSourceArrayList<IdOptionItem> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first because the Parcel constructor calls super(in) before
        // reading the lists.
        super.writeToParcel(dest, flags);
        // Tools are written before options; the Parcel constructor reads them back in that same
        // order.
        dest.writeList(tools);
        dest.writeList(options);
    }

    /**
     * This event is sent if the config of this config-object is changed.
     */
    public enum AdjustmentDirtyEvent {
        /**
         * This event is sent if the config of this config-object is changed.
         */
        CONFIG_DIRTY;

        /**
         * Builds a new array on each call, holding the single event value.
         */
        public static AdjustmentDirtyEvent[] all() {
            return new AdjustmentDirtyEvent[]{CONFIG_DIRTY};
        }
    }


    /**
     * The creator for {@link Parcelable}
     */
    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR = new Parcelable.Creator<UiConfigAdjustment>() {
        @Override
        public UiConfigAdjustment createFromParcel(Parcel in) {
            return new UiConfigAdjustment(in);
        }

        @Override
        public UiConfigAdjustment[] newArray(int size) {
            return new UiConfigAdjustment[size];
        }
    };

    /**
     * Restores the configuration from a parcel.
     *
     * @param in the parcel to read
     */
    public UiConfigAdjustment(Parcel in) {
        // Reads the Settings state first to match writeToParcel.
        super(in);
        // The default tool list is not built on this path; tools comes only from the parcel.
        tools = DataSourceArrayList.readFromParcel(
                in, RangeItem.class.getClassLoader());
        options = DataSourceArrayList.readFromParcel(
                in, IdOptionItem.class.getClassLoader());
    }
}
