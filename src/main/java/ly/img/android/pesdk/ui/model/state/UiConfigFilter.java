package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.filter.presets.FilterPresets;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * This stores the configuration of the filter items.
 */
public class UiConfigFilter extends Settings<UiConfigFilter.FilterDirtyEvent> implements Parcelable {
    /**
     * Creates a filter config with no filters set.
     */
    public UiConfigFilter() {
        // The filters field initializer runs after this super call, so a new config starts with an
        // empty list.
        super(UiConfigFilter.FilterDirtyEvent.class);
    }

    public DataSourceIdItemList filters = FilterPresets.createFilterCategories();

    /**
     * Returns false.
     *
     * @return always false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Returns the {@link DataSourceIdItemList} with all elements which are configured
     *
     * @return {@link DataSourceIdItemList} with all elements
     */
    public DataSourceIdItemList getFilters() {
        return filters;
    }

    /**
     * Returns every filter in one flat list, without categories, for the camera's filter list.
     */
    public DataSourceIdItemList getFilterList() {
        return FilterPresets.createAllFilters();
    }

    /**
     * Set your own list of Items for the filter selection
     *
     * @param filters the list of filters to set
     */
    public void setFilters(List<IdentifiedItem> filters) {
        // The items go into the existing list object, so a reference taken from getFilters() stays
        // the one in use.
        this.filters.setItems(filters);
    }

    /**
     * This event is sent if the config of this config-object is changed.
     */
    public enum FilterDirtyEvent {
        /**
         * This event is sent if the config of this config-object is changed.
         */
        CONFIG_DIRTY;

        public static FilterDirtyEvent[] all() {
            return new FilterDirtyEvent[]{CONFIG_DIRTY};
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
        // Written after the superclass state; the parcel constructor reads in the same order.
        dest.writeList(this.filters);
    }

    /**
     * The creator for {@link Parcelable}
     */
    public static final Parcelable.Creator<UiConfigFilter> CREATOR = new Parcelable.Creator<UiConfigFilter>() {
        @Override
        public UiConfigFilter createFromParcel(Parcel in) {
            return new UiConfigFilter(in);
        }

        @Override
        public UiConfigFilter[] newArray(int size) {
            return new UiConfigFilter[size];
        }
    };

    /**
     * Restores the configuration from a parcel.
     *
     * @param in the parcel to read
     */
    public UiConfigFilter(Parcel in) {
        super(in);
        // Replaces the empty list from the field initializer with the one read from the parcel.
        this.filters = DataSourceIdItemList.fromParcel(in, IdentifiedItem.class.getClassLoader());
    }
}
