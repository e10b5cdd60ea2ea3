package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One list entry for two items, of which one is shown at a time; choosing it again toggles to the
 * other (e.g. 16:9 and 9:16). Both identifiers find it in a DataSourceIdItemList.
 */
public class PairItem extends IdentifiedItem implements SelectionHolder {
    public final IdentifiedItem first;
    public final IdentifiedItem second;
    private boolean toggled = false;

    public PairItem(IdentifiedItem first, IdentifiedItem second) {
        super(first.getIdentifier(), first.getName());
        this.first = first;
        this.second = second;
    }

    public PairItem(Parcel in) {
        super(in);
        first = in.readParcelable(IdentifiedItem.class.getClassLoader());
        second = in.readParcelable(IdentifiedItem.class.getClassLoader());
        toggled = in.readByte() != 0;
    }

    /** The item shown now. */
    public IdentifiedItem getCurrent() {
        return toggled ? second : first;
    }

    /** Shows the other item of the pair and returns it. */
    public IdentifiedItem toggle() {
        toggled = !toggled;
        setDirtyFlag(true);
        return getCurrent();
    }

    @Override
    public String getName() {
        return getCurrent().getName();
    }

    @Override
    public Set<String> getSelectedNames() {
        Set<String> names = new LinkedHashSet<>();
        names.add(first.getIdentifier());
        names.add(second.getIdentifier());
        return names;
    }

    /** Shows the item of the pair with this identifier. */
    @Override
    public void addSelectedName(String name) {
        toggled = second.getIdentifier().equals(name);
    }

    @Override
    public int getLayout() {
        return ((BaseItem) getCurrent()).getLayout();
    }

    @Override
    public Class getViewHolderClass() {
        return getCurrent().getViewHolderClass();
    }

    @Override
    public boolean isSelectable() {
        return getCurrent().isSelectable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(first, flags);
        dest.writeParcelable(second, flags);
        dest.writeByte((byte) (toggled ? 1 : 0));
    }

    public static final Parcelable.Creator<PairItem> CREATOR = new Parcelable.Creator<PairItem>() {
        @Override
        public PairItem createFromParcel(Parcel in) {
            return new PairItem(in);
        }

        @Override
        public PairItem[] newArray(int size) {
            return new PairItem[size];
        }
    };
}
