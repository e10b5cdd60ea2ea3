/*
 * Base for UI-only layers: isUiLayer answers true, and activation repeats the base logic except
 * that it marks the entry through the list's setActiveLayer instead of setSelectedLayer.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

public abstract class AbsUILayerState extends AbsLayerSettings {



  @Override
  public boolean isUiLayer() {
    return true;
  }

  @Override
  public void setActivated(boolean activated) {
    setActivatedInternal(activated, true);
  }

  /**
   * Follows the same rule as the base: nothing happens when the flag is unchanged. Deactivation
   * still clears the selection through clearLayerSelection.
   */
  @Override
  public void setActivatedInternal(boolean activated, boolean setAsActive) {
    AbsUILayerState layer = this;
    if (layer.activated != activated) {
      layer.activated = activated;
      if (activated) {
        Integer categoryId = layer.getCategoryId();
        if (categoryId != null) {
          ((EditorShowState) getStateModel(EditorShowState.class)).setCategory(categoryId);
        }
        if (setAsActive) {
          getLayerList().setActiveLayer(this);
        }
        layer.getLayer().onActivated();
      } else {
        if (setAsActive) {
          getLayerList().clearLayerSelection(this);
        }
        layer.getLayer().onDeactivated();
      }
    }
  }

  public AbsUILayerState() {
    super(Enum.class);
  }

  public AbsUILayerState(Parcel in) {
    super(in);
  }
}
