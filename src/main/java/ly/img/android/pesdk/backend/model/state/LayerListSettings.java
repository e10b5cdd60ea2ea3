package ly.img.android.pesdk.backend.model.state;

import app.events.SettingsHolder;
import events.SettingsList;
import app.events.StateHandler;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.license.AppContextProvider;
import license.ThemeAttrs;
import license.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.layer.base.LayerEventListener;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * The list of layers.
 * This list can be changed by the UI state and can be displayed by the PESDK for preview and export.
 */
public class LayerListSettings extends ImglySettings {

  public final static Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
    @Override
    public LayerListSettings createFromParcel(Parcel source) {
      return new LayerListSettings(source);
    }

    @Override
    public LayerListSettings[] newArray(int size) {
      return new LayerListSettings[size];
    }
  };

  @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
  private SettingsList layerSettingsList = null;
  public AbsUILayerState activeLayer;
  public AbsLayerSettings selectedLayer;
  public float[] backgroundColorRgba = null;
  public boolean hasBackgroundColor = false;

  /**
   * Guards layerSettingsList. The write lock is reentrant, so onStateChanged can hold it while
   * onInitialize calls insertLayer and addLayer on the same thread.
   */
  public ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
  public Lock readLock = rwLock.readLock();
  public Lock writeLock = rwLock.writeLock();

  public volatile boolean layersReady = false;
  public volatile boolean stateReady = false;
  public Bitmap previewBitmap = null;

  public LayerListSettings() {
  }

  /**
   * Read order must mirror writeToParcel: superclass data, layer list, background color array,
   * then the flag byte.
   */
  public LayerListSettings(Parcel source) {
    super(source);
    layerSettingsList = new SettingsList(this);
    //noinspection unchecked
    source.readList(layerSettingsList, AbsLayerSettings.class.getClassLoader());
    backgroundColorRgba = source.createFloatArray();
    hasBackgroundColor = source.readByte() == 1;
  }

  /**
   * Set a stickerLayer the current active layer. the active layer is most top ui layer.
   * <p></p>
   * This stickerLayer is selected an on focus. Otherwise
   * {@link #getSelectedLayer()} provide the selected main layer.
   *
   * @param activeLayer sticker of main controllable layer
   * @see #getCurrentLayer()
   */
  public LayerListSettings setActiveLayer(AbsUILayerState activeLayer) {
    // The old layer is deactivated before the new one is activated. Clearing the active layer
    // returns the editor to the default category.
    if (this.activeLayer != activeLayer) {
      if (this.activeLayer != null) {
        this.activeLayer.setActivatedInternal(false, false);
      }
      this.activeLayer = activeLayer;

      if (activeLayer != null) {
        activeLayer.setActivatedInternal(true, false);
      } else {
        getStateModel(EditorShowState.class).setCategoryId(EditorShowState.DEFAULT_CATEGORY_ID);
      }
      notifyStateChanged("LayerListSettings.ACTIVE_LAYER");
    }

    return this;
  }

  public LayerListSettings addAndSelectLayer(AbsLayerSettings layerSettings) {
    addLayer(layerSettings);
    setSelectedLayer(layerSettings);
    return this;
  }

  /**
   * Add a new {@link AbsLayerSettings} to the end of the list.
   * <p></p>
   * An interactive layer replaces a previous layer of the same class.
   *
   * @param layerSettings an state fpr layer to be add
   * @return it self for method chaining
   */
  public LayerListSettings addLayer(final AbsLayerSettings layerSettings) {
    if (layerSettings != null) {
      writeLock.lock();
      // An interactive layer replaces the first listed layer of the same class. Other layers are
      // first removed by identity, so the same instance is never listed twice.
      if (layerSettings.isInteractive()) {
        Class layerClass = layerSettings.getClass();
        int count = layerSettingsList.size();
        AbsLayerSettings previousInstance = null;
        for (int i = 0; i < count; i++) {
          previousInstance = (AbsLayerSettings) layerSettingsList.get(i);
          if (previousInstance.getClass() == layerClass) {
            break;
          }
          previousInstance = null;
        }
        if (previousInstance != null) {
          layerSettingsList.remove(previousInstance);
        }
      } else {
        layerSettingsList.remove(layerSettings);
      }

      layerSettingsList.add(layerSettings);
      if (!layerSettings.hasStateHandler()) {
        layerSettings.setSettingsOwner(getSettingsHolder());
      }

      // The lock is released before notifyAttached and the events, so listeners run without
      // holding it.
      writeLock.unlock();
      layerSettings.notifyAttached();

      notifyStateChanged("LayerListSettings.ADD_LAYER");
      notifyStateChanged("LayerListSettings.LAYER_LIST");
    }

    return this;
  }

  /**
   * Insert a new {@link AbsLayerSettings} at a specific position to the list.
   *
   * @param index         at which position the layer is added.
   * @param layerSettings an state fpr layer to be add
   * @return it self for method chaining
   */
  public LayerListSettings insertLayer(int index, AbsLayerSettings layerSettings) {
    // Inserts without the duplicate check that addLayer does, and always sets the owner.
    writeLock.lock();
    layerSettingsList.add(index, layerSettings);
    layerSettings.setSettingsOwner(getSettingsHolder());
    writeLock.unlock();

    layerSettings.notifyAttached();

    notifyStateChanged("LayerListSettings.ADD_LAYER");
    notifyStateChanged("LayerListSettings.LAYER_LIST");

    return this;
  }

  /**
   * Remove a {@link AbsLayerSettings} from the list.
   *
   * @param layerSettings the settings object to be removed.
   * @return it self for method chaining
   */
  public LayerListSettings removeLayer(AbsLayerSettings layerSettings) {
    // REMOVE_LAYER fires before the list changes, and LAYER_LIST fires after it.
    notifyStateChanged("LayerListSettings.REMOVE_LAYER");

    // Deselects first, so the layer is deactivated and the category reset while it is still
    // listed.
    if (selectedLayer == layerSettings) {
      setSelectedLayer(null);
    }
    writeLock.lock();
    layerSettingsList.remove(layerSettings);
    writeLock.unlock();

    layerSettings.notifyDetached();

    notifyStateChanged("LayerListSettings.LAYER_LIST");

    return this;
  }

  /**
   * Move a layer to the front (the top).
   *
   * @param layerSettings the layer to move
   * @return this for chaining
   */
  public LayerListSettings bringToFront(AbsLayerSettings layerSettings) {
    if (layerSettings != null) {
      notifyStateChanged("LayerListSettings.BRING_TO_FRONT");

      boolean bringToFront = false;
      writeLock.lock();
      try {
        int index = layerSettingsList.lastIndexOf(layerSettings);

        // Nothing moves when the layer is not listed or is already last. LAYER_LIST then stays
        // silent, although BRING_TO_FRONT has already fired.
        if (index >= 0 && index != layerSettingsList.lastIndex()) {
          layerSettingsList.remove(layerSettings);
          layerSettingsList.add(layerSettings);
          bringToFront = true;
        }
      } finally {
        writeLock.unlock();
      }

      if (bringToFront) {
        notifyStateChanged("LayerListSettings.LAYER_LIST");
      }

    }

    return this;
  }

  /**
   * Checks if the given {@link AbsLayerSettings} is the top layer.
   * The top layer is the last item of the {@link #layerSettingsList}
   *
   * @param layerSettings the stateModel to check
   * @return true if it is the top layer. Otherwise false.
   */
  public Boolean isTopLayer(AbsLayerSettings layerSettings) {
    readLock.lock();
    try {
      int lastIndex = layerSettingsList.lastIndex();
      // The >= 0 check keeps get() from being called with a negative index, as on an empty list.
      return lastIndex >= 0 && layerSettingsList.get(lastIndex) == layerSettings;
    } finally {
      readLock.unlock();
    }
  }

  /**
   * Resolves a static layer reference on the given position and attaches the layer.
   *
   * @param index that should be resolved
   */
  public final void resolveLayer(int index) {
    writeLock.lock();
    SettingsHolder settingsHolder;
    AbsLayerSettings layer;
    try {
      settingsHolder = getSettingsHolder();

      layer = (AbsLayerSettings) layerSettingsList.get(index);
      // Static references written by writeToParcel are replaced in place by the resolved layer.
      if (layer instanceof AbsStaticLayerReferance) {
        layer = ((AbsStaticLayerReferance) layer).resolveLayer(settingsHolder);
        layerSettingsList.set(index, layer);
      }

      layer.setSettingsOwner(settingsHolder);
    } finally {
      writeLock.unlock();
    }
    // Called after unlocking so attach listeners run outside the lock.
    layer.notifyAttached();
  }

  /**
   * Under a plain settings list there is no handler to look the default layers up by name, so they
   * are put in once a handler takes the list over.
   */
  @Override
  public void onManagerAttached(StateHandler manager) {
    super.onManagerAttached(manager);
    writeLock.lock();
    try {
      onInitialize();
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void onInitialize() {
    super.onInitialize();

    SettingsHolder settingsHolder = getSettingsHolder();

    if (layerSettingsList == null) {
      layerSettingsList = new SettingsList(this);
    }

    final StateHandler stateHandler = getStateHandler();
    if (stateHandler != null) {
      // The ones that exist go to the front in this order. Models looked up by name that are
      // absent come back null and are skipped.
      AbsLayerSettings[] toInsert = new AbsLayerSettings[]{
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.ColorPipetteState",
          AbsLayerSettings.class),
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.FocusSettings",
          AbsLayerSettings.class),
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.OverlaySettings",
          AbsLayerSettings.class),
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.TransformSettings",
          AbsLayerSettings.class),

      };

      // These are appended at the end unless the loop below finds them already listed. toAddFound
      // runs parallel to toAdd.
      AbsLayerSettings[] toAdd = new AbsLayerSettings[]{
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.FrameSettings",
          AbsLayerSettings.class),
        (AbsLayerSettings) stateHandler.getStateModelByName("ly.img.android.pesdk.backend.model.state.BrushSettings",
          AbsLayerSettings.class),
      };
      boolean[] toAddFound = {false, false};

      int insertIndex = 0;
      for (AbsLayerSettings layer : toInsert) {
        if (layer != null) {
          insertLayer(insertIndex, layer);
          insertIndex++;
        }
      }
      AbsLayerSettings layer;
      List<AbsLayerSettings> layerSettingsList = getLayerSettingsList();

      // Starts after the inserted layers, so any later copy of them, such as one in a restored
      // list, is removed below.
      for (int i = insertIndex; i < layerSettingsList.size(); i++) {
        layer = layerSettingsList.get(i);
        if (layer instanceof AbsStaticLayerReferance) {
          layer = ((AbsStaticLayerReferance) layer).resolveLayer(stateHandler);
          layerSettingsList.set(i, layer);
        }

        layer.setSettingsOwner(settingsHolder);

        for (int j = 0; j < toAddFound.length; j++) {
          if (toAdd[j] == layer) {
            toAddFound[j] = true;
            break;
          }
        }

        for (AbsLayerSettings itLayer : toInsert) {
          if (itLayer == layer) {
            layerSettingsList.remove(i);
            // Steps back so the element shifted into slot i is not skipped.
            i--;
            break;
          }
        }
      }

      for (int i = 0; i < toAddFound.length; i++) {
        if (toAddFound[i]) {
          continue;
        }
        layer = toAdd[i];
        if (layer != null) {
          addLayer(layer);
        }
      }

      // The theme color is applied only when no explicit color was set.
      if (backgroundColorRgba == null || !hasBackgroundColor) {
        applyBackgroundFromTheme();
      }
      saveToHistory();
    } else {
      // Without a state handler, static references are resolved through the settings holder
      // instead.
      for (int i = 0; i < layerSettingsList.size(); i++) {
        resolveLayer(i);
      }
    }
  }

  /**
   * Apply the backgroundColor color from the theme style of the configuration.
   */
  public void applyBackgroundFromTheme() {
    if (hasBackgroundColor) {
      return;
    }
    UiConfigTheme themeConfig = getSettingsModel(UiConfigTheme.class);
    int themeId = themeConfig.getTheme();
    TypedArray themeArray = AppContextProvider.getAppContext().obtainStyledAttributes(themeId, new int[]{
      ThemeAttrs.backgroundColor,
    });
    // Falls back to the theme color resource when the theme lacks the attribute.
    int backgroundColor =
      themeArray.getColor(0, AppContextProvider.getResources().getColor(ThemeColors.backgroundColor));
    themeArray.recycle();
    setBackgroundColor(backgroundColor);
    // Reset that we not overwrite color each restore when ne theme has applayed.
    hasBackgroundColor = false;
  }

  /**
   * Set a 32bit ARGB color as background color.
   *
   * @param color to be applied
   */
  public LayerListSettings setBackgroundColor(int color) {
    // Stores RGBA in the range 0..1. Example: 0x80FF0000 gives [1, 0, 0, 128/255 ≈ 0.502].
    backgroundColorRgba = new float[4];

    backgroundColorRgba[0] = Color.red(color) / 255f;
    backgroundColorRgba[1] = Color.green(color) / 255f;
    backgroundColorRgba[2] = Color.blue(color) / 255f;
    backgroundColorRgba[3] = Color.alpha(color) / 255f;
    hasBackgroundColor = true;

    notifyStateChanged("LayerListSettings.BACKGROUND_COLOR");
    return this;
  }

  /**
   * Locks the layer list for reading.
   */
  public void lockRead() {
    // Every lockRead needs a matching unlockRead on the same thread.
    readLock.lock();
  }

  public void unlockRead() {
    readLock.unlock();
  }

  /**
   * Select this layer as current active layer.
   *
   * @param layerSettings the layer sticker that should set to the current layer
   */
  public LayerListSettings setSelectedLayer(AbsLayerSettings layerSettings) {
    if (selectedLayer != layerSettings) {
      if (selectedLayer != null) {
        selectedLayer.setActivatedInternal(false, false);
      }
      selectedLayer = layerSettings;

      if (layerSettings != null) {
        layerSettings.setActivatedInternal(true, false);
      } else {
        getStateModel(EditorShowState.class).setCategoryId(EditorShowState.DEFAULT_CATEGORY_ID);
      }
      notifyStateChanged("LayerListSettings.SELECTED_LAYER");
    } else if (selectedLayer != null) {
      Integer categoryId = selectedLayer.getCategoryId();
      int categoryRes = categoryId != null ? categoryId : EditorShowState.DEFAULT_CATEGORY_ID;
      getStateModel(EditorShowState.class).setCategoryId(categoryRes);
      notifyStateChanged("LayerListSettings.RESELECTED_LAYER");
    }

    return this;
  }

  public boolean clearLayerSelection(AbsLayerSettings settings) {
    if (activeLayer == settings) {
      activeLayer = null;
      notifyStateChanged("LayerListSettings.ACTIVE_LAYER");
      // Passes the same selected layer, so a non-null selection takes the reselect branch and its
      // category is restored.
      setSelectedLayer(selectedLayer);
      return true;
    } else if (selectedLayer == settings) {
      setSelectedLayer(null);
      notifyStateChanged("LayerListSettings.SELECTED_LAYER");
      return true;
    }
    return false;
  }


  /**
   * Returns the current active layer.
   * <p></p>
   * If there is no active layer this returns the selected layer.
   *
   * @return the active layer or the selected layer.
   */
  public AbsLayerSettings getCurrentLayer() {
    return activeLayer != null ? activeLayer : selectedLayer;
  }

  public float[] getBackgroundColorRgba() {
    return backgroundColorRgba;
  }

  public int getBackgroundColor() {
    // Reverses setBackgroundColor: 0.502 * 255 = 128.01 rounds back to 128. backgroundColorRgba
    // must already be set.
    return Color.argb(
      Math.round(255 * backgroundColorRgba[3]),
      Math.round(255 * backgroundColorRgba[0]),
      Math.round(255 * backgroundColorRgba[1]),
      Math.round(255 * backgroundColorRgba[2]));
  }

  /**
   * A {@link java.util.List} with all Layer Settings attached.
   *
   * @return the list
   */
  public List<AbsLayerSettings> getLayerSettingsList() {
    return layerSettingsList;
  }

  public AbsLayerSettings getSelectedLayer() {
    return selectedLayer;
  }

  /**
   * Marks the preview as dirty.
   */
  public void invalidatePreview() {
    notifyStateChanged("LayerListSettings.PREVIEW_DIRTY");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    readLock.lock();
    try {
      List<AbsLayerSettings> layerSettingsList = new ArrayList<>(this.layerSettingsList.size());

      for (int i = 0; i < this.layerSettingsList.size(); i++) {
        AbsLayerSettings layerSettings = (AbsLayerSettings) this.layerSettingsList.get(i);
        // UI layers are not written. Interactive layers are written as static references, which
        // resolveLayer or onInitialize turn back into layers.
        if (layerSettings.isUiLayer()) {
          continue;
        }
        if (layerSettings.isInteractive()) {
          layerSettingsList.add(new AbsStaticLayerReferance(layerSettings));
        } else {
          layerSettingsList.add(layerSettings);
        }
      }

      dest.writeList(layerSettingsList);
      dest.writeFloatArray(backgroundColorRgba);
      dest.writeByte(hasBackgroundColor ? (byte) 1 : (byte) 0);
    } finally {
      readLock.unlock();
    }
  }

  /**
   * This compare implementation ignores {@link #stateReady}, {@link #layersReady}
   * and {@link #previewBitmap}
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    LayerListSettings that = (LayerListSettings) o;
    try {
      readLock.lock();
      return layerSettingsList.equals(that.layerSettingsList);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + layerSettingsList.hashCode();
    return result;
  }

  @Override
  public boolean isValid() {
    for (AbsLayerSettings layerSettings : (Iterable<AbsLayerSettings>) layerSettingsList) {
      // The list is valid as soon as one layer is valid, and an empty list is invalid.
      if (layerSettings.isValid()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void onStateChanged() {
    super.onStateChanged();
    writeLock.lock();
    try {
      // Clearing and rebuilding under the write lock keeps readers from seeing the list between
      // the two steps.
      layerSettingsList.clear();
      onInitialize();
    } finally {
      writeLock.unlock();
    }
  }

  /**
   * Passes the current sizes of the editor show state to all layers.
   *
   * @param editorShowState state of the currently calculated show state
   */
  public void applyLayerRects(EditorShowState editorShowState) {
    readLock.lock();
    try {
      // Every layer gets the screen size and the same viewport rect. This happens under the read
      // lock, so the list cannot change in the meantime.
      Rect viewPortRect = editorShowState.getViewportRect();
      for (AbsLayerSettings layerSettings : (Iterable<AbsLayerSettings>) layerSettingsList) {
        Rect screenRect = editorShowState.getScreenRect();
        LayerEventListener layer = layerSettings.getLayer();
        layer.onSizeChanged(screenRect.width(), screenRect.height());
        layer.setImageRect(viewPortRect);
      }
    } finally {
      readLock.unlock();
    }
  }

}
