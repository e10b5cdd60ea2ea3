/*
 * RecyclerView preset with a vertical LinearLayoutManager and an inline adapter that reports zero
 * items, so as built it shows no rows.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalListView extends RecyclerView {
  public VerticalListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The adapter holds no data. Because getItemCount returns 0, a normal layout pass never asks
    // it to create or bind a view holder.
    RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        viewHolder = new RecyclerView.ViewHolder(parent) {
          @NonNull
          @Override
          public String toString() {
            return "null";
          }
        };
        return viewHolder;
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

      }

      @Override
      public int getItemCount() {
        return 0;
      }
    };
    setAdapter(mAdapter);

    // The layout manager is built from getContext() and set after the adapter. Vertical is also
    // LinearLayoutManager's default orientation.
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    setLayoutManager(mLayoutManager);
  }
}
