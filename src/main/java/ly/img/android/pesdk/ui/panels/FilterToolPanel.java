/*
 * Drives the filter picker: a horizontal option list backed by UiConfigFilter's filter list, plus
 * an intensity SeekSlider bound to FilterSettings. onAttached wires the adapter, selects and
 * scrolls to the item whose id matches the stored filter, and sets the slider to a 0..1 range with
 * 255 steps. Clicks pass through onItemClick to selectItem, which either expands or collapses a
 * folder in place, or applies a filter, resets its intensity and shows or hides the slider. Slider
 * drags write straight to FilterSettings. Because findViewById can return null, every method that
 * touches the seekSlider field checks it first; listView and adapter are only set in onAttached.
 */
package ly.img.android.pesdk.ui.panels;

import filter.FilterAsset;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import app.events.StateHandler;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem;
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import res.ItemLayouts;
import res.ListViewIds;
import res.ViewIds;

public class FilterToolPanel extends AbstractToolPanel implements OptionAdapter.OptionAdapterListener, SeekSlider.OnSeekListener {
    /**
     * Returned by getLayoutResource; the same layout supplies the seekSlider and OPTION_LIST views
     * looked up in onAttached.
     */
    public static final int layoutResource = ItemLayouts.filterPanel;
    public OptionAdapter adapter;
    public AssetConfig assetConfig;
    public FilterSettings filterSettings;
    public HorizontalListView listView;
    public SeekSlider seekSlider;

    /**
     * Animates both slider properties together through their setters, setNeutralStartPoint and
     * setValue, starting from the slider's current values. It does not write to FilterSettings;
     * selectItem does that before calling here.
     */
    private void animateSnapValue(float snapValue, float neutralPoint) {
        if (seekSlider != null) {
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(
                    ObjectAnimator.ofFloat(seekSlider, "neutralStartPoint", seekSlider.getNeutralStartPoint(),
                            neutralPoint),
                    ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), snapValue)

            );
            animationSet.start();
        }
    }

    @Keep
    public FilterToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        // Both settings are fetched in the constructor, so selectItem and onValueChanged can use
        // them without waiting for onAttached.
        filterSettings = stateHandler.getSettings(FilterSettings.class);
        assetConfig = stateHandler.getSettings(AssetConfig.class);
    }

    @Override
    public void onValueChanged(SeekSlider slider, float value) {
        // Every slider movement is written straight to the settings, with no history step of its
        // own; FilterSettings is listed in getHistorySettings for that.
        filterSettings.setIntensity(value);
    }

    @Override
    public Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, listView.getHeight())
        );
        animatorSet.addListener(new ViewAnimatorListener(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0f)
        );
        animatorSet.addListener(new ViewAnimatorListener(view));
        // The show animation runs with a duration of 0 when the current tool id is
        // "imgly_tool_filter", and with 300 otherwise.
        animatorSet.setDuration("imgly_tool_filter".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId()) ? 0 : 300);
        return animatorSet;
    }

    @Override
    public void onSeekFinished(SeekSlider slider, float value) {}

    @Override
    public Class[] getHistorySettings() {
        return new Class[]{FilterSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return layoutResource;
    }

    /**
     * Folder items and filter items are handled by separate instanceof checks, so an item that is
     * neither does nothing.
     */
    public void selectItem(IdentifiedItem item) {
        if (item instanceof FolderItem) {
            // A category opens to list its filters after it, or closes again.
            FolderItem folder = (FolderItem) item;
            DataSourceIdItemList filters = getStateHandler().getSettings(UiConfigFilter.class).getFilters();
            // The flag is flipped before the branch, so the branch acts on the new state. Children
            // are inserted or removed directly after the folder. For example, a folder at index 2
            // with 3 children gives at = 3: expanding inserts at 3..5, and collapsing removes the
            // range 3 up to 6.
            folder.setExpanded(!folder.isExpanded());
            int at = filters.indexOf(folder) + 1;
            if (folder.isExpanded()) {
                filters.addAll(at, folder.getItems());
            } else {
                filters.removeRange(at, at + folder.getItems().size());
            }
            // Only the folder row is invalidated to redraw its expanded state; the inserted or
            // removed rows come from changes to the shared data source.
            adapter.invalidateItem(folder);
        }
        if (item instanceof ImageFilterItem) {
            // resolveOption looks the item up in the asset map; a null result means no asset, and
            // the click is ignored completely.
            FilterAsset option = (FilterAsset) item.resolveOption(assetConfig.getAssetMapFor(FilterAsset.class));
            if (option != null) {
                FilterAsset currentOption = filterSettings.getFilter();
                // The new filter's default intensity becomes the slider's snap value in both
                // branches below.
                float snapValue = option.getDefaultIntensity();
                if (seekSlider != null) {
                    seekSlider.setSnapValue(snapValue);
                    // The intensity is reset only when the new default differs from the current
                    // filter's default. If both defaults are 0.75, the user's current intensity is
                    // kept and only the neutral point moves; if they are 0.75 and 1.0, the
                    // intensity becomes 1.0 and the slider animates there.
                    if (snapValue != currentOption.getDefaultIntensity()) {
                        seekSlider.setSnapValue(snapValue);
                        filterSettings.setIntensity(snapValue);
                        animateSnapValue(snapValue, option.getNeutralPoint());
                    } else {
                        seekSlider.setNeutralStartPoint(option.getNeutralPoint());
                    }
                }

                // setFilter comes after the comparison above, because currentOption must still be
                // the previous filter when its default is read.
                filterSettings.setFilter(option);
                listView.smoothScrollToItem(item);
                // Passing false starts the show or hide animation at once, unlike the 300 start
                // delay used on attach.
                animateVisibility(option.hasIntensityConfig(), false);
            }
        }
    }

    @Override
    public void onAttached(Context context, View view) {
        super.onAttached(context, view);
        seekSlider = view.findViewById(ViewIds.seekSlider);
        listView = view.findViewById(ListViewIds.OPTION_LIST);
        DataSourceIdItemList filters = ((UiConfigFilter) this.getStateHandler().getSettings(UiConfigFilter.class)).getFilters();
        adapter = new OptionAdapter();
        adapter.setDataSource(filters);
        adapter.setListener(this);
        // The stored filter's id is searched recursively, so a filter inside a folder can be
        // found.
        IdentifiedItem selectedItem = filters.findByIdRecursive(filterSettings.getFilter().getId(), true);
        // The same item is marked selected before the adapter is attached, then made active and
        // scrolled to with offset 0.
        adapter.setSelectedItem(selectedItem, true);
        listView.setAdapter(adapter);
        adapter.setActiveItem(selectedItem);
        listView.scrollToItem(selectedItem, 0);
        SeekSlider slider = seekSlider;
        if (slider != null) {
            // The 0..1 range split into 255 steps matches the range of values that onValueChanged
            // writes to setIntensity.
            slider.setRange(0.0F, 1.0F);
            seekSlider.setSteps(255);
            seekSlider.setValue(filterSettings.getIntensity());
            seekSlider.setOnSeekBarChangeListener(this);
            // Start hidden below its own height, then show it only if the stored filter has an intensity
            seekSlider.setAlpha(0.0F);
            // Starting at full transparency and shifted down by its own height gives
            // animateVisibility a hidden start position to animate from.
            seekSlider.setTranslationY((float) seekSlider.getHeight());
            // Passing true delays the reveal by 300 so that it follows the panel's show animation.
            animateVisibility(filterSettings.getFilter().hasIntensityConfig(), true);
        }
    }

    @Override
    public void onDetached() {}

    @Override
    public void onItemClick(AdapterItem item) {
        selectItem((IdentifiedItem) item);
    }

    /**
     * Animates alpha and translationY from their current values, so a call made during an earlier
     * animation continues from wherever the slider is.
     */
    public void animateVisibility(boolean visible, boolean delayed) {
        if (seekSlider != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1.0F : 0.0F),
                    ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), visible ? 0.0F : (float) seekSlider.getHeight())
            );
            if (visible) {
                int[] location = new int[2];
                seekSlider.getLocationOnScreen(location);
                // Subtracts the current translation to report where the slider will rest once
                // shown. For example, a screen y of 1800 with a translation of 120 reports 1680;
                // hiding reports -1 instead.
                updateStageOverlapping((int) ((float) location[1] - seekSlider.getTranslationY()));
            } else {
                updateStageOverlapping(-1);
            }

            View[] views = new View[]{seekSlider};
            animatorSet.addListener(new ViewAnimatorListener(views));
            if (delayed) {
                animatorSet.setStartDelay(300L);
            }
            animatorSet.start();
        }
    }
}
