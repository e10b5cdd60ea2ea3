package inflater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout for a parent and hands the new view to a listener, which adds it.
 */
public class ViewInflater {

  public interface InflateListener {
    void onInflated(View view, int layoutId, ViewGroup rootView);
  }

  private final LayoutInflater inflater;

  public ViewInflater(LayoutInflater inflater) {
    this.inflater = inflater;
  }

  /**
   * The view gets the parent's layout parameters but is not added to it.
   */
  public void inflate(int layoutId, ViewGroup rootView, InflateListener listener) {
    View view = inflater.inflate(layoutId, rootView, false);
    listener.onInflated(view, layoutId, rootView);
  }
}
