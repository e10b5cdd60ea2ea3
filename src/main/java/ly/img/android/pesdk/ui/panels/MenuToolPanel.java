/*
 * Builds a bottom panel with two horizontal lists: a main menu whose clicks switch the active tool
 * through UiStateMenu, and an option row of undo, redo, play/stop, mute and background-removal
 * items that act directly on history, video and trim state. onAttached wires both adapters and the
 * option row's filter, after which refreshItemStates, enable and disable keep the rows in step
 * with state. The option row's content comes from getToolConfig and is filtered by isItemEnabled,
 * so the item with option id 4 is listed only while filterEnabled is set. History covers level 0
 * and whichever settings classes resolve at run time.
 */
package ly.img.android.pesdk.ui.panels;

import app.events.StateHandler;
import app.picker.FilteredSelectionList;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem;
import ly.img.android.pesdk.ui.panels.item.DefaultItem;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import nullable.NullableMapper;
import res.ItemLayouts;
import res.ListViewIds;

/**
 * This PanelView shows a main menu and the items as {@link OptionAdapter}
 */
public class MenuToolPanel extends AbstractToolPanel implements OptionAdapter.OptionAdapterListener {
  /**
   * Layout returned by getLayoutResource; it must contain menu_list, while option_list is
   * optional.
   */
  public static final int layoutResId = ItemLayouts.panel_tool_menu;
  public final UiConfigMainMenu menuConfig;
  public final HistoryState historyState;
  public final VideoState videoState;
  public final UiStateMenu menuState;
  public final TrimSettings trimSettings;
  /**
   * Option row view and its adapter; both stay null until onAttached, and stay null if the layout
   * has no option_list view.
   */
  public RecyclerView itemRecycler;
  public OptionAdapter itemAdapter;
  /**
   * Gates the item with option id 4: isItemEnabled returns this flag for it, and enable/disable
   * flip it and re-run the filter.
   */
  public boolean filterEnabled = false;
  /**
   * Filtered view over getToolConfig that backs itemAdapter; it is set in onAttached together with
   * itemAdapter, so whenever it is non-null the adapter is too.
   */
  public FilteredSelectionList itemList;

  //region Constructor
  @Keep
  public MenuToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    // Every state model is fetched once here and kept in a final field; refreshItemStates and the
    // click handler read these fields directly.
    menuState = stateHandler.getStateModel(UiStateMenu.class);
    menuConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
    videoState = stateHandler.getStateModel(VideoState.class);
    trimSettings = stateHandler.getStateModel(TrimSettings.class);
    historyState = stateHandler.getStateModel(HistoryState.class);
  }

  //endregion

  //region Item List Views
  public void updateVisibility(UiStateMenu state) {
    // Uses INVISIBLE rather than GONE when another panel is current, so the row keeps its layout
    // space; does nothing before onAttached.
    if (itemRecycler != null) {
      itemRecycler.setVisibility(state.getCurrentPanel() == this ?
        View.VISIBLE :
        View.INVISIBLE);
    }
  }

  /**
   * Supplies the unfiltered option items from menuConfig's audio item source; onAttached reads it
   * once when it builds itemList.
   */
  public DataSourceArrayList<Object> getToolConfig() {
    return menuConfig.getAudioItemSource();
  }

  /**
   * Filter for the option list, the background removal option (id 4) is only shown while the filter is enabled.
   *
   * @return true if the item should be shown
   */
  public final boolean isItemEnabled(IdOptionItem item) {
    // Every option other than id 4 passes the filter unconditionally.
    if (4 != item.getOptionId()) {
      return true;
    }
    // Before answering, the id 4 item's enabled flag is synced to the current removeBackground
    // value; if the settings class cannot be loaded the item is marked disabled instead of the
    // error escaping.
    if (item instanceof BindablePanelItem) {
      boolean enabled;
      try {
        BackgroundRemovalSettings settings = getStateHandler().getSettings(BackgroundRemovalSettings.class);
        enabled = settings.getRemoveBackground();
      } catch (NoClassDefFoundError exception) {
        enabled = false;
      }
      ((BindablePanelItem) item).setEnabled(enabled);
    }
    // Whether the id 4 item is listed depends only on filterEnabled, not on the enabled flag just
    // set.
    return filterEnabled;
  }

  public void enable() {
    // Acts only on a real change, so repeated calls don't re-filter; syncWithFilter re-runs
    // isItemEnabled over all items, which brings the id 4 item in, and refreshItems makes the
    // adapter show the new list.
    if (!filterEnabled) {
      filterEnabled = true;
      if (itemList != null) {
        itemList.syncWithFilter();
        OptionAdapter adapterItem = itemAdapter;
        if (adapterItem != null) {
          adapterItem.refreshItems();
        }
      }
    }
  }

  public void disable() {
    // Mirror of enable: clearing the flag makes the next filter pass drop the id 4 item.
    if (filterEnabled) {
      filterEnabled = false;
      if (itemList != null) {
        itemList.syncWithFilter();
        OptionAdapter adapterItem = itemAdapter;
        if (adapterItem != null) {
          adapterItem.refreshItems();
        }
      }
    }
  }

  /**
   * Both forward to the inherited local-state history calls; option ids 1 and 0 reach them through
   * ToolItemClickListener.
   */
  public void redo() {
    redoLocalState();
  }

  public void undo() {
    undoLocalState();
  }

  /**
   * Click handler for the option row only; the main menu row uses the panel itself as listener, so
   * the two rows never share a click path.
   */
  public class ToolItemClickListener implements OptionAdapter.OptionAdapterListener {
    @Override
    public void onItemClick(AdapterItem abstractItem) {
      // The cast relies on every option row item being an IdOptionItem.
      IdOptionItem item = (IdOptionItem) abstractItem;
      performAction(item);
    }

    public void performAction(@NonNull IdOptionItem item) {
      // Ids outside 0 to 4 fall through the switch and do nothing.
      switch (item.getOptionId()) {
        case 4:
          try {
            BackgroundRemovalSettings settings =
              getStateHandler().getSettings(BackgroundRemovalSettings.class);
            // The toggle is pushed as a history entry at level 0 with the panel's history settings
            // so it can be undone; if the class is missing, the click has no effect.
            settings.toggleRemoveBackground();
            getHistoryState().pushHistoryEntry(getHistoryLevel(), historySettings);
          } catch (NoClassDefFoundError exception) {
            // BackgroundRemovalSettings class not available
          }
          break;
        case 3:
          // Mute / un mute video
          trimSettings.setMuted(
            !trimSettings.isMuted());
          break;
        case 2:
          // The same isSeekable test decides the id 2 enabled flag in refreshItemStates, so the
          // button state and the action agree: seekable means the click stops, otherwise it
          // starts.
          if (videoState.isSeekable()) {
            videoState.stopVideo();
          } else {
            videoState.startVideo();
          }
          break;
        case 1:
          redo();
          break;
        case 0:
          undo();
          break;
      }
    }
  }

  public void onMenuSelected(@Nullable DefaultItem item) {
    // A null selection is ignored; otherwise the tool is switched by the item's identifier.
    if (item != null) {
      menuState.setToolById(item.getIdentifier());
    }
  }

  public void refreshItemStates() {
    // No-op before onAttached has built itemList.
    if (itemList != null) {
      for (Object entry : itemList) {
        IdOptionItem item = (IdOptionItem) entry;
        if (item instanceof BindablePanelItem) {
          // For example, an item with id 0 is enabled only when historyState.hasUndo(0) is true,
          // meaning level 0 has an undo step; an id 4 item gets false from this expression and is
          // overwritten below.
          BindablePanelItem panelItem = (BindablePanelItem) item;
          // 1 = redo, 0 = undo, 3 = mute, 2 = play / stop
          boolean enabled =
            (item.getOptionId() == 1 && historyState.hasRedo(0)) ||
            (item.getOptionId() == 0 && historyState.hasUndo(0)) ||
            (item.getOptionId() == 3 && trimSettings.isMuted()) ||
            (item.getOptionId() == 2 && videoState.isSeekable());
          if (item.getOptionId() == 4) {
            try {
              BackgroundRemovalSettings backgroundRemovalSettings =
                getStateHandler().getSettings(BackgroundRemovalSettings.class);
              // If the settings class cannot be loaded, enabled keeps the false from the
              // expression above.
              enabled = backgroundRemovalSettings.getRemoveBackground();
            } catch (NoClassDefFoundError exception) {
              // BackgroundRemovalSettings class not available
            }
          }
          panelItem.setEnabled(enabled);
          // Each bindable item is re-bound individually, even when its flag did not change.
          itemAdapter.notifyItemChanged(panelItem);
        }
      }
    }
  }
  //endregion

  //region Enter and leave animations
  @Override
  public Animator createExitAnimator(View panelView) {
    // Fades out and slides down by the view's height over 300 ms; the height is read when the
    // animator is built, so a view not yet laid out (height 0) only fades.
    AnimatorSet exitAnimation = new AnimatorSet();
    Animator alphaAnimation = ObjectAnimator.ofFloat(panelView, "alpha", 1, 0);
    Animator animation = ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight());

    exitAnimation.playTogether(alphaAnimation, animation);
    exitAnimation.addListener(new ViewAnimatorListener(panelView));
    exitAnimation.setDuration(300);
    return exitAnimation;
  }

  @Override
  public Animator createShowAnimator(View panelView) {
    AnimatorSet showAnimation = new AnimatorSet();
    Animator alphaAnimation = ObjectAnimator.ofFloat(panelView, "alpha", 0, 1);
    Animator animation = ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0);

    showAnimation.playTogether(alphaAnimation, animation);
    showAnimation.addListener(new ViewAnimatorListener(panelView));
    // With duration 0 the entrance jumps straight to fully visible and in place.
    showAnimation.setDuration(0);
    return showAnimation;
  }
  //endregion

  //region History
  @Override
  public int getHistoryLevel() {
    // Level 0 is the level checked by hasUndo and hasRedo in refreshItemStates and used for the
    // background-removal history entry.
    return 0;
  }

  @Override
  public Class[] getHistorySettings() {
    List<Class> ll = new ArrayList<>();
    // This can fail if a settings class is not available
    ll.add(NullableMapper.getOrNull(() -> TransformSettings.class));
    ll.add(NullableMapper.getOrNull(() -> ColorAdjustmentSettings.class));
    ll.add(NullableMapper.getOrNull(() -> FilterSettings.class));
    ll.add(NullableMapper.getOrNull(() -> AudioOverlaySettings.class));
    ll.add(NullableMapper.getOrNull(() -> BackgroundRemovalSettings.class));
    ll.add(NullableMapper.getOrNull(() -> TrimSettings.class));
    ll.add(NullableMapper.getOrNull(() -> LayerListSettings.class));
    ll.add(NullableMapper.getOrNull(() -> FocusSettings.class));
    ll.add(NullableMapper.getOrNull(() -> OverlaySettings.class));
    ll.add(NullableMapper.getOrNull(() -> FrameSettings.class));
    ll.add(NullableMapper.getOrNull(() -> BrushSettings.class));

    // Null entries are dropped so the array holds only classes that resolved, in listed order;
    // with every class present it has eleven entries.
    ll.removeIf(Objects::isNull);
    return ll.toArray(new Class[0]);
  }

  //endregion

  //region Life cycle
  @Override
  public int getLayoutResource() {
    return layoutResId;
  }

  @Override
  public void onAttached(@NonNull Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    // The main menu row reads its items from UiConfigMainMenu and reports clicks to this panel's
    // onItemClick.
    UiConfigMainMenu settingsList = getStateHandler().getSettingsModel(UiConfigMainMenu.class);

    HorizontalListView menuRecycler = panelView.findViewById(ListViewIds.menu_list);
    OptionAdapter menuItemAdapter = new OptionAdapter();
    menuItemAdapter.setDataSource(settingsList.getItemList());
    menuItemAdapter.setListener(this);
    menuRecycler.setAdapter(menuItemAdapter);

    // Without an option_list view, itemList stays null and the filter, enable, disable and state
    // sync all become no-ops.
    itemRecycler = panelView.findViewById(ListViewIds.option_list);
    if (itemRecycler != null) {
      itemAdapter = new OptionAdapter();
      FilteredSelectionList itemList = new FilteredSelectionList();
      itemList.setItemList(getToolConfig());
      // The filter calls isItemEnabled per item, which also updates the id 4 item's enabled flag
      // as a side effect.
      itemList.setFilter(item -> isItemEnabled((IdOptionItem) item));
      this.itemList = itemList;
      itemAdapter.setDataSource(itemList);
      itemAdapter.setListener(new ToolItemClickListener());
      itemRecycler.setAdapter(itemAdapter);
    }
    // Runs after the adapters exist so the first display already reflects undo, redo, mute, play
    // and background-removal state.
    refreshItemStates();
  }

  @Override
  public void onDetached() {
  }

  @Override
  public void onItemClick(AdapterItem item) {
    // Only main menu items arrive here; the cast relies on them being DefaultItem instances.
    onMenuSelected((DefaultItem) item);
  }
  //endregion
}
