/*
 * Turns a list of AdapterItem into RecyclerView rows. getItemViewType asks each item for its
 * layout under the current flavor and records the item's view holder class under that layout, and
 * onCreateViewHolder builds the holder by reflection from that record. One selected item is kept
 * in a field; changing it invalidates the old and the new item, which sets their dirty flag and
 * rebinds them, and binding clears the flag again. While a DataSourceArrayList is observed, its
 * change callbacks become the matching notify calls. The RecyclerView is held only while it is
 * attached, for scroll requests.
 */
package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.panels.item.BaseItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.img.android.pesdk.ui.viewholder.DataViewHolder;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * The adapter of the panels' item lists. Each item names its layout and the view holder class
 * that binds it; a click on a selectable item selects it, and every click is told to the listener.
 * A list given as data source is observed, so changes of the list reach the view.
 */
public class OptionAdapter extends RecyclerView.Adapter<DataViewHolder> implements DataSourceArrayList.Listener {

    public interface OptionAdapterListener {
        void onItemClick(AdapterItem item);
    }

    /**
     * Never null, because setData replaces a null list with an empty one.
     */
    private List<? extends AdapterItem> data = new ArrayList<>();
    private DataSourceArrayList<?> observed;
    /**
     * Maps a layout id to the view holder class of the items that use it; if two items share a
     * layout, the class recorded last is used.
     */
    private final HashMap<Integer, Class> holderClasses = new HashMap<>();
    private OptionAdapterListener listener;
    /**
     * Either null or an item whose isSelectable() was true when it was selected.
     */
    private AdapterItem selected;
    private RecyclerView recyclerView;
    /**
     * setFlavor doesn't rebind, so rows already shown keep their layout until the list is
     * notified.
     */
    private String flavor = BaseItem.FLAVOR_OPTION_LIST;

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    //region data
    public void setData(List<? extends AdapterItem> data) {
        setData(data, false);
    }

    /**
     * @param observe true to follow the changes of a {@link DataSourceArrayList} given as data.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends AdapterItem> data, boolean observe) {
        // The previous list is unobserved first, so its later changes no longer reach this
        // adapter.
        if (observed != null) observed.removeListener(this);
        observed = null;
        this.data = data != null ? data : new ArrayList<>();
        // A plain list, or observe set to false, is shown as given, but its changes must be
        // notified by the caller.
        if (observe && data instanceof DataSourceArrayList) {
            observed = (DataSourceArrayList<?>) data;
            observed.addListener(this);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<? extends AdapterItem> items) {
        setData(items);
    }

    @SuppressWarnings("unchecked")
    public void setDataSource(DataSourceArrayList dataSource) {
        // The cast is unchecked: an element that isn't an AdapterItem fails only when a row uses
        // it.
        setData((List<? extends AdapterItem>) dataSource, true);
    }

    public List<? extends AdapterItem> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int indexOf(AdapterItem item) {
        // Matches by equals() and returns -1 for an item not in the list.
        return data.indexOf(item);
    }

    public int getItemPosition(AdapterItem item) {
        return indexOf(item);
    }
    //endregion

    //region listener
    public void setListener(OptionAdapterListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(OptionAdapterListener listener) {
        setListener(listener);
    }

    public void setOnOptionClickListener(OptionAdapterListener listener) {
        setListener(listener);
    }

    public void setOptionAdapterListener(OptionAdapterListener listener) {
        setListener(listener);
    }

    public void setOnItemSelectedListener(OptionAdapterListener listener) {
        setListener(listener);
    }

    public void attachSource(DataSourceArrayList dataSource) {
        setDataSource(dataSource);
    }
    //endregion

    //region selection
    public void setSelection(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    public void setSelectedItem(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    public void setActiveItem(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    public void selectItem(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    public void setSelected(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    /**
     * Marks the item as the selected one; an item that isn't selectable clears the selection.
     *
     * @param scrollTo true to scroll the list to the item.
     */
    public void setSelectedItem(@Nullable AdapterItem item, boolean scrollTo) {
        AdapterItem old = selected;
        // A null or unselectable item clears the selection. For example, with A selected and
        // selectable B passed, both A and B are invalidated, giving two notifyItemChanged calls.
        selected = item != null && item.isSelectable() ? item : null;
        // The old item is rebound so its row drops the selected look; an item no longer in the
        // list is skipped by invalidateItem.
        if (old != null) invalidateItem(old);
        if (selected != null) {
            invalidateItem(selected);
            if (scrollTo) scrollRequest(indexOf(selected));
        }
    }

    public void updateSelectedState(@Nullable AdapterItem item) {
        setSelectedItem(item, false);
    }

    public void updateSelectedState(int position) {
        setSelectionAt(position);
    }

    public void setSelectionAt(int position) {
        // A position outside 0 to size - 1, such as -1, clears the selection.
        setSelectedItem(position >= 0 && position < data.size() ? data.get(position) : null, false);
    }

    @Nullable
    public AdapterItem getSelected() {
        return selected;
    }

    @Nullable
    public AdapterItem getSelectedItem() {
        return selected;
    }

    public int getSelectedIndex() {
        // Returns -1 when nothing is selected or the selected item has left the list.
        return selected != null ? indexOf(selected) : -1;
    }
    //endregion

    //region invalidation
    public void invalidateItem(AdapterItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            // The flag stays set until onBindViewHolder clears it for this row.
            item.setDirtyFlag(true);
            notifyItemChanged(index);
        }
    }

    public void notifyItemChanged(AdapterItem item) {
        invalidateItem(item);
    }

    public void invalidateItemAt(int position) {
        if (position >= 0 && position < data.size()) invalidateItem(data.get(position));
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void scrollRequest(AdapterItem item) {
        scrollRequest(indexOf(item));
    }

    /** Scrolls the list that shows this adapter to the position. */
    public void scrollRequest(int position) {
        // Does nothing while detached or for a position outside the list, which includes the -1 of
        // an unknown item.
        if (recyclerView != null && position >= 0 && position < data.size()) {
            recyclerView.scrollToPosition(position);
        }
    }
    //endregion

    //region RecyclerView.Adapter
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type. RecyclerView asks for the type of a position
        // before it creates a holder for that type, so holderClasses has the entry when
        // onCreateViewHolder looks it up.
        AdapterItem item = data.get(position);
        int layout = item.getLayout(flavor);
        holderClasses.put(layout, item.getViewHolderClass());
        return layout;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            // The holder class needs a public constructor taking a View, since getConstructor
            // finds only public ones.
            Constructor constructor = holderClasses.get(layout).getConstructor(View.class);
            return (DataViewHolder) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("The view holder of the layout " + layout + " can't be made", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        AdapterItem item = data.get(position);
        holder.bindData(item);
        // The selection test uses identity here, while indexOf uses equals().
        holder.setSelectedState(item == selected);
        item.setDirtyFlag(false);
        // The position is read at click time, because inserts and removals since binding can shift
        // it; NO_POSITION means the row is no longer bound to an item.
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getBindingAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            AdapterItem clicked = data.get(index);
            // A BaseItem that isn't clickable ignores the click entirely: it is neither selected
            // nor reported.
            if (clicked instanceof BaseItem && !((BaseItem) clicked).isClickable()) return;
            // Selection happens before the listener call, so the listener already sees the clicked
            // item in getSelected().
            if (clicked.isSelectable()) setSelectedItem(clicked, false);
            if (listener != null) listener.onItemClick(clicked);
        });
    }
    //endregion

    //region DataSourceArrayList.Listener
    @Override
    public void onItemAdded(@NonNull List<?> list, int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemRangeAdded(@NonNull List<?> list, int positionStart, int positionEnd) {
        // Here positionEnd is exclusive: a range from 2 to 5 inserts 3 rows.
        notifyItemRangeInserted(positionStart, positionEnd - positionStart);
    }

    @Override
    public void onItemRemoved(@NonNull List<?> list, int position) {
        // The selection is cleared without a rebind when the list, at the time of this call, holds
        // the selected item at that position.
        if (list.get(position) == selected) selected = null;
        notifyItemRemoved(position);
    }

    @Override
    public void onItemRangeRemoved(@NonNull List<?> list, int position, int endPosition) {
        // Here endPosition is inclusive: a range from 2 to 4 removes 3 rows.
        notifyItemRangeRemoved(position, endPosition - position + 1);
    }

    @Override
    public void onItemChanged(@NonNull List<?> list, int position) {
        // This calls RecyclerView's position overload, not the AdapterItem one, so the item's
        // dirty flag isn't set.
        notifyItemChanged(position);
    }

    @Override
    public void onItemRangeChanged(@NonNull List<?> list, int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemReplaced(@NonNull List<?> list, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onListChanged(@NonNull List<?> list) {
        notifyDataSetChanged();
    }
    //endregion
}
