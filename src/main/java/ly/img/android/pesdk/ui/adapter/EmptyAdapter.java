/*
 * Gives a RecyclerView a data source that reports zero items, so the list stays blank; the holder
 * factory and bind method exist only to satisfy the adapter contract.
 */
package ly.img.android.pesdk.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that never has any items.
 */
public class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RecyclerView.ViewHolder(parent) {
            @Override
            public String toString() {
                return "null";
            }
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Nothing to do
    }

    @Override
    public int getItemCount() {
        // With a count of zero, RecyclerView has no positions to bind, so the two methods above
        // are normally never reached.
        return 0;
    }
}
