/*
 * Binds an asset list and a quick-option list to the currently selected ObviLixLayerSettings layer
 * held in LayerListSettings. The constructor fetches the shared settings models, and onAttached
 * builds one OptionAdapter per list, caches the selected layer and highlights its asset. Clicking
 * an asset resolves it through AssetConfig, applies it to the selected layer with a fresh seed and
 * records the design name in UiStateObviLix. Quick options are dispatched by numeric option id to
 * actions that invert, reorder or remove the layer, step undo or redo, or switch tools. Most
 * actions re-read the selection through getObviLixSettings, while setSelection and toggleOption
 * use the cached obviLixSettings field.
 */
package ly.img.android.pesdk.ui.panels;

import textdesignui.PanelLayouts;
import textdesignui.PanelViewIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixOptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import editor.ListViewIds;
import obvilix.ObviLix;

/**
 * This is the option panel for text design layers.
 */
public class LegacyObviLixOptionToolPanel extends AbstractToolPanel {

  /**
   * The Layout reference of this panel
   *
   * @see AbstractToolPanel#getLayoutResource()
   */
  public static final int layoutResource = PanelLayouts.obviLixOptionPanel;

  /**
   * Supplies both the asset list read in onAttached and the quick-option list from
   * createQuickOptionList.
   */
  public UiConfigObviLix uiConfig;
  public DataSourceIdItemList fontList;
  /**
   * Raw list whose entries are cast to IdOptionItem in onAttached, so every entry must be an
   * IdOptionItem.
   */
  public ArrayList quickOptions;
  public HorizontalListView fontListView;
  public HorizontalListView quickOptionListView;
  /**
   * Cached selected layer, assigned only in onAttached and refresh and only when the selection has
   * this type, so it can still point to an earlier layer.
   */
  public ObviLixLayerSettings obviLixSettings;
  public OptionAdapter fontAdapter;
  public OptionAdapter quickOptionAdapter;
  public LayerListSettings layerListSettings;
  public AssetConfig assetConfig;
  public UiStateObviLix uiState;

  /**
   * This is the option panel for text design layers.
   */
  @Keep
  public LegacyObviLixOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    // LayerListSettings, UiConfigObviLix and AssetConfig come from getSettingsModel, while
    // UiStateObviLix comes from get.
    layerListSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
    uiConfig = getStateHandler().getSettingsModel(UiConfigObviLix.class);
    assetConfig = getStateHandler().getSettingsModel(AssetConfig.class);
    uiState = getStateHandler().get(UiStateObviLix.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Animator createExitAnimator(View view) {
    AnimatorSet animation = new AnimatorSet();

    // Fades the view out and moves it down by the font list's height, so onAttached must already
    // have set fontListView.
    animation.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, fontListView.getHeight()));

    animation.addListener(new ViewAnimatorListener(view));
    animation.setDuration(300L);

    return animation;
  }

  public ArrayList createQuickOptionList() {
    return uiConfig.getQuickOptionList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Animator createShowAnimator(View view) {
    // Both lists fade in and rise from their own height to zero in parallel, which needs both
    // views found in onAttached.
    AnimatorSet animationSet = new AnimatorSet();

    ObjectAnimator fontListAlpha = ObjectAnimator.ofFloat(fontListView, "alpha", 0, 1);
    ObjectAnimator quickListAlpha = ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0, 1);
    ObjectAnimator fontListY = ObjectAnimator.ofFloat(fontListView, "translationY", fontListView.getHeight(), 0);
    ObjectAnimator quickOptionListY = ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getHeight(), 0);

    animationSet.playTogether(fontListAlpha, quickListAlpha, fontListY, quickOptionListY);
    animationSet.addListener(new ViewAnimatorListener(fontListView, quickOptionListView));
    animationSet.setDuration(300L);

    return animationSet;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class[] getHistorySettings() {
    // LayerListSettings is the only class returned here, which covers the layer add, remove and
    // reorder actions this panel triggers.
    return new Class[]{LayerListSettings.class};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLayoutResource() {
    return layoutResource;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAttached(Context context, View layoutView) {
    super.onAttached(context, layoutView);

    // Loaded before the adapters because setSelection looks items up in this list.
    fontList = uiConfig.getObviLixList();

    fontListView = layoutView.findViewById(ListViewIds.optionList);
    quickOptionListView = layoutView.findViewById(PanelViewIds.quickOptionList);

    fontAdapter = new OptionAdapter();
    fontAdapter.setData(fontList);
    fontAdapter.setOnItemClickListener(new AssetItemClickListener());

    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
    // The cache is only replaced when the selection is of the matching type; otherwise it keeps
    // its previous value.
    if (layerSettings instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
    }

    // Highlights the adapter item before the adapter is attached to fontListView at the end of
    // this method.
    setSelection();

    // The quick-option list is set up only when the layout contains that view.
    if (quickOptionListView != null) {
      quickOptions = createQuickOptionList();
      quickOptionAdapter = new OptionAdapter();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new QuickOptionClickListener());
      quickOptionListView.setAdapter(quickOptionAdapter);
      // This reads obviLixSettings, so a toggle item in the quick option list needs a text
      // design layer to have been selected above. Each toggle starts checked exactly when that
      // layer is inverted.
      for (IdOptionItem quickOption : (ArrayList<IdOptionItem>) quickOptions) {
        if(quickOption instanceof ToggleOptionItem) {
          ((ToggleOptionItem) quickOption).setChecked(obviLixSettings.isInverted());
        }
      }
    }

    if (fontListView != null) {
      fontListView.setAdapter(fontAdapter);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see AbstractToolPanel#onBeforeDetach(android.view.View, boolean)
   */
  @Override
  public int onBeforeDetach(View layoutView, boolean animated) {
    // Reads the current selection rather than the cache, and deactivates that layer only when it
    // is of the matching type.
    AbsLayerSettings layerSettings = getObviLixSettings();
    if (layerSettings != null) {

      layerSettings.setActivated(false);
    }
    return super.onBeforeDetach(layoutView, animated);
  }

  /**
   * {@inheritDoc}
   * No Operation required
   */
  @Override
  public void onDetached() {
  }

  public void openStore() {
    getMenuState().setToolById("imgly_tool_text_design");
  }

  /**
   * Moves the selected layer to the top of the layer stack and records local state, and does
   * nothing when no matching layer is selected.
   */
  public void applyObviLixChange() {
    ObviLixLayerSettings obviLixLayerSettings = getObviLixSettings();
    if (obviLixLayerSettings != null) {
      layerListSettings.bringToFront(obviLixLayerSettings);
      saveLocalState();
    }
  }

  @Override
  public void refresh() {
    // Updates the cache and the highlighted asset only when the selection still has the matching
    // type.
    AbsLayerSettings selectedLayer = layerListSettings.getSelectedLayer();
    if (selectedLayer instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
      setSelection();
    }
  }

  /**
   * Unlike applyObviLixChange, this ends the history step with saveEndState after removing the
   * layer.
   */
  public void removeObviLix() {
    ObviLixLayerSettings obviLixLayerSettings = getObviLixSettings();
    if (obviLixLayerSettings != null) {
      layerListSettings.removeLayer(obviLixLayerSettings);
      saveEndState();
    }
  }

  /**
   * This will find the option item for the selected text design, and
   * scrolls to this item.
   */
  public void setSelection() {
    if (obviLixSettings != null) {
      // The sticker id without its version is the key used to find the matching item in fontList.
      String stickerPath = obviLixSettings.getStickerConfigNonNull().getIdWithoutVersion();
      ObviLixOptionItem item = (ObviLixOptionItem) fontList.findById(stickerPath);
      fontAdapter.setSelection(item);
      fontListView.scrollToItem(item);
    }
  }

  /**
   * Returns null when nothing is selected or when the selection is another layer type.
   */
  public ObviLixLayerSettings getObviLixSettings() {
    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
    if (layerSettings instanceof ObviLixLayerSettings) {
      return (ObviLixLayerSettings) layerSettings;
    }

    return null;
  }

  public UiStateMenu getMenuState() {
    return getStateHandler().get(UiStateMenu.class);
  }

  public void toggleOption(ToggleOptionItem option) {
    // Flips inversion on the cached layer and mirrors the new value onto the toggle, then
    // invalidates only that item so the adapter redraws it.
    obviLixSettings.setInverted(!obviLixSettings.isInverted());
    option.setChecked(obviLixSettings.isInverted());
    quickOptionAdapter.invalidateItem(option);
  }

  /**
   * Click listener for the quick options.
   */
  public class QuickOptionClickListener implements OptionAdapter.OptionAdapterListener {
    public void onOptionClick(IdOptionItem idItem) {
      // Ids outside 0 to 5 fall through with no effect; for example, id 3 calls undoLocalState and
      // id 5 calls openStore.
      switch (idItem.getOptionId()) {
        case 0:
          // The item carrying id 0 must be a ToggleOptionItem or this cast throws.
          toggleOption((ToggleOptionItem) idItem);
          break;
        case 1:
          applyObviLixChange();
          break;
        case 2:
          removeObviLix();
          break;
        case 3:
          undoLocalState();
          break;
        case 4:
          redoLocalState();
          break;
        case 5:
          openStore();
          break;
      }
    }

    @Override
    public void onItemClick(AdapterItem item) {
      // Every item in the quick list is treated as an IdOptionItem.
      onOptionClick((IdOptionItem) item);
    }
  }

  /**
   * Click listener for the text design items.
   */
  public class AssetItemClickListener implements OptionAdapter.OptionAdapterListener {
    @Override
    public void onItemClick(AdapterItem item) {
      selectDesign((ObviLixOptionItem) item);
    }

    public void selectDesign(ObviLixOptionItem option) {
      // Nothing changes unless a matching layer is selected and the option resolves to an asset
      // from AssetConfig's map.
      ObviLixLayerSettings obviLixLayerSettings = getObviLixSettings();
      ObviLix obviLix = option.resolveAsset(assetConfig.getAssetMapFor(ObviLix.class));
      if (obviLixLayerSettings != null && obviLix != null) {
        // The stored design name is what LegacyObviLixToolPanel.saveText uses to look up the asset
        // for a newly created layer.
        uiState.setDesignName(obviLix.getId());
        obviLixLayerSettings.setStickerConfig(obviLix);
        // System.nanoTime gives a new seed each time a design is picked, even when the same item
        // is picked again.
        obviLixLayerSettings.setSeed(System.nanoTime());
        saveLocalState();
      }
    }
  }
}
