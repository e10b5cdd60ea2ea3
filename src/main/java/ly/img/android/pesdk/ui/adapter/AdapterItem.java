package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * An entry of a panel's list: its layout and view holder, and whether it can be selected.
 */
public interface AdapterItem extends Parcelable {

  /**
   * @param flavor the kind of list that shows the item, e.g. an option or a quick option list.
   */
  int getLayout(String flavor);

  /**
   * The RecyclerView.ViewHolder class that binds the item; it has a (View) constructor.
   */
  Class getViewHolderClass();

  boolean isSelectable();

  /**
   * Whether the item changed since it was last bound.
   */
  boolean isDirty();

  void setDirtyFlag(boolean dirty);

  /**
   * Called when the item is bound to its view.
   */
  void onBind(View view);
}
