/*
 * Base settings for one editor layer. It lazily creates its drawing layer (a LayerEventListener)
 * on the first getLayer call and caches it, tracks selected and activated flags, and works with
 * the shared LayerListSettings. Activation switches the EditorShowState category when the subclass
 * supplies one, optionally updates the list's selection, then notifies the layer. Without a state
 * handler, or when creation fails or yields null, getLayer returns NO_OP_LISTENER instead of null,
 * so callers can call the result without null checks.
 */
package ly.img.android.pesdk.backend.model.state;

import app.events.SettingsHolder;
import app.events.StateHandler;

import android.graphics.Rect;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.base.LayerEventListener;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.TouchTracker;

public abstract class AbsLayerSettings extends ImglySettings {

  /**
   * Returned by getLayer when no real layer is available; it ignores every event and answers false
   * to every query.
   */
  public static final LayerEventListener NO_OP_LISTENER
      = new LayerEventListener() {
    @Override
    public void onMotionEvent(TouchTracker touchTracker) {
    }

    @Override
    public boolean isRelativeToCrop() {
      return false;
    }

    @Override
    public void setImageRect(Rect imageRect) {
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public boolean isSelectable() {
      return false;
    }

    @Override
    public boolean doRespondOnClick(TouchTracker touchTracker) {
      return false;
    }

    @Override
    public boolean onAttached() {
      return false;
    }

    @Override
    public boolean onDetached() {
      return false;
    }
  };

  public LayerListSettings layerList = null;
  public LayerEventListener layer = null;
  /**
   * Fair lock guarding the lazy creation of layer inside getLayer.
   */
  public Lock lock2 = new ReentrantLock(true);

  public boolean selected = false;
  public boolean activated = false;

  public AbsLayerSettings() {
    super();
  }

  // The class argument is not used.
  public AbsLayerSettings(Class type) {
  }

  public AbsLayerSettings(Parcel in) {
    super(in);
  }

  public abstract String getLayerName();

  public float getPreferredScale() {
    return 1;
  }

  /**
   * A StateHandler owner goes through onManagerAttached and any other non-null holder through
   * attachToState; a null holder is ignored.
   */
  public void setSettingsOwner(SettingsHolder holder) {
    if (holder instanceof StateHandler) {
      super.onManagerAttached((StateHandler) holder);
    } else if (holder != null) {
      super.attachToState(holder);
    }
  }

  public boolean isUiLayer() {
    return false;
  }

  public boolean isListable() {
    return true;
  }

  public void setActivated(boolean activated) {
      setActivatedInternal(activated, true);
  }

  /**
   * Does nothing when the flag already matches, so repeated calls don't notify twice. With
   * setAsActive false the layer list is left untouched, but the layer is still notified.
   */
  public void setActivatedInternal(boolean activated, boolean setAsActive) {
    if (this.activated != activated) {
      this.activated = activated;
      if (activated) {
        Integer categoryId = getCategoryId();
        if (categoryId != null) {
          ((EditorShowState) getStateModel(EditorShowState.class)).setCategory(categoryId);
        }
        if (setAsActive) {
          getLayerList().setSelectedLayer(this);
        }
        getLayer().onActivated();
      } else {
        if (setAsActive) {
          getLayerList().clearLayerSelection(this);
        }
        getLayer().onDeactivated();
      }
    }
  }

  /**
   * Double-checked creation: the show state's rects are read before taking lock2, and this.layer
   * is checked again under the lock, so racing threads create at most one layer. A missing
   * handler, a thrown exception or a null result return NO_OP_LISTENER without caching it, so a
   * later call tries again.
   */
  public final LayerEventListener getLayer() {
    LayerEventListener layer = this.layer;
    if (layer == null && hasStateHandler()) {
      try {
        EditorShowState show = (EditorShowState) getStateModel(EditorShowState.class);
        Rect imageRect = show.getImageRect();
        Rect viewport = show.getViewportRect();
        lock2.lock();
        if (this.layer == null) {
          try {
            layer = this.layer = createLayer();
          } catch (StateModel.NotAttachedException error) {
            return NO_OP_LISTENER;
          } catch (Exception e) {
            e.printStackTrace();
            return NO_OP_LISTENER;
          } finally {
            lock2.unlock();
          }

          // A null from createLayer leaves the field null, so creation is retried on the next
          // call.
          if (layer == null) {
            return NO_OP_LISTENER;
          }

          // Size and image rect are passed on only when the image rect is wider than one pixel; a
          // zero-width rect, for example, skips both calls.
          if (imageRect.width() > 1) {
            layer.onSizeChanged(viewport.width(), viewport.height());
            layer.setImageRect(imageRect);
          }

          return layer;
        }

        // Another thread created the layer first, so release the lock and return that instance.
        lock2.unlock();

        return this.layer;
      } catch (StateModel.NotAttachedException ignored) {
        return NO_OP_LISTENER;
      }
    }

    // Reached without a state handler: a cached layer is returned if present, otherwise the no-op
    // listener.
    if (layer == null) {
      layer = NO_OP_LISTENER;
    }

    return layer;
  }

  public LayerEventListener getCachedLayer() {
    return layer;
  }

  public abstract LayerEventListener createLayer() throws
      IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

  public final boolean isActiveLayer() {
    return getLayerList().getCurrentLayer() == this;
  }

  public final boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public abstract boolean isInteractive();

  public Integer getCategoryId() {
    return null;
  }

  public void clearLayer() {
    layer = null;
  }

  /**
   * The LayerListSettings is looked up once and cached here, whereas addToLayerList fetches it
   * again each time.
   */
  public LayerListSettings getLayerList() {
    if (layerList == null) {
      layerList = (LayerListSettings) getSettings2(LayerListSettings.class);
    }
    return layerList;
  }

  public void addToLayerList() {
    LayerListSettings list = (LayerListSettings) getSettings2(LayerListSettings.class);
    list.bringToFront(this);
  }

  public void notifyChanged() {
    LayerListSettings list = getLayerList();
    list.invalidatePreview();
  }

  /**
   * Skipped entirely when no state handler is attached, even if a layer was cached earlier; the
   * same holds in notifyDetached.
   */
  public void notifyAttached() {
    if (hasStateHandler()) {
      getLayer().onAttached();
    }
  }

  public void notifyDetached() {
    if (hasStateHandler()) {
      getLayer().onDetached();
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

}
