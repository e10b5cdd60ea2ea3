/*
 * Shows a list of color adjustment tools and one shared seek slider that edits the chosen value of
 * the color adjustment settings, plus optional undo and redo quick options. Picking a tool sets
 * seekMode, and updateSeekSlider reads the current setting into slider units, sets the slider
 * range and animates the slider in. While the user drags, onValueChanged converts slider values
 * back and writes them into the settings. Each finished drag, and each hiding of the slider,
 * pushes one history entry through the base panel's saveLocalState. onAttached must run before the
 * show and exit animators and before updateSeekSlider, since they use the views it looks up.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.events.StateHandler;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem;
import ly.img.android.pesdk.ui.panels.item.RangeItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import res.ItemLayouts;
import res.ListViewIds;
import res.ViewIds;

/**
 * This is a {@link AbstractToolPanel} that shows a {@link SeekSlider}
 * for the {@link ColorAdjustmentSettings} settings.
 * <br>
 * {@code ToolPanels}
 * <p>
 * For using  selectable settings the class must be public
 * and at least the default constructor must have the {@link androidx.annotation.Keep} annotation
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekListener, OptionAdapter.OptionAdapterListener {

    /**
     * Layout inflated by the base panel's PanelToolView when this panel is first attached.
     */
    public static final int LAYOUT_RESOURCE = ItemLayouts.adjustmentPanel;
    /**
     * Only set when the layout has a quick options list; refreshItemStates does nothing while it
     * is null.
     */
    public ArrayList<IdOptionItem> quickOptions;
    public ColorAdjustmentSettings colorSettings;
    // 2 means no adjustment is selected, 14 is the reset option
    public int seekMode = 2;
    /**
     * Shared by all adjustment tools; its range and value are replaced each time updateSeekSlider
     * runs.
     */
    public SeekSlider seekSlider;
    public HorizontalListView toolList;
    public RecyclerView quickOptionView;
    public OptionAdapter toolAdapter;
    public OptionAdapter quickOptionAdapter;
    public UiConfigAdjustment adjustmentConfig;

    @Keep
    public AdjustmentToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        // The settings are fetched once here, so every slider change writes into the same
        // instance.
        colorSettings = stateHandler.getSettings(ColorAdjustmentSettings.class);
        adjustmentConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    public void onItemClick(AdapterItem option) {
        // The tool adapter is filled from getToolItems, which returns RangeItems, so the cast
        // holds for clicks from that adapter.
        selectItem((RangeItem) option);
    }

    /**
     * This selectes item, which will change the behaviour in the panel.
     */
    public void selectItem(RangeItem item) {
        // The reset option restores all adjustment values at once and clears the highlighted tool;
        // seekMode then becomes 14 below, so the slider hides and the reset is saved as a history
        // entry.
        if (item.getOptionId() == 14) {
            colorSettings.reset();
            toolAdapter.setSelectedItem(null);
        }

        // Clicking the tool that is already open closes it: with seekMode 3, a click on item 3
        // gives active true, seekMode 2 and no selection, while a click on item 4 switches
        // straight to contrast.
        boolean active = seekMode == item.getOptionId();
        seekMode = !active ? item.getOptionId() : 2;
        if (active) {
            toolAdapter.setSelectedItem(null);
        }
        updateSeekSlider();
    }

    /**
     * Reads the current value for seekMode, moves the slider to it, and shows or hides the slider
     * with one 300 ms animation; an unknown mode throws.
     */
    public void updateSeekSlider() {
        float seekValue, newSeekValue, translationY;
        int seekSliderAlpha = 1;

        switch (seekMode) {
            case 3: // brightness
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getBrightness();
                break;
            case 4: // contrast
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getContrast();
                break;
            case 5: // saturation
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getSaturation();
                // Positive saturation is halved for display, so saturation 1.0 shows as 0.5;
                // onValueChanged doubles positive values, keeping the two mappings inverse.
                if (newSeekValue > 0) {
                    newSeekValue = newSeekValue * 0.5f;
                } else {
                    newSeekValue = newSeekValue;
                }
                break;
            case 6: // shadows
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getShadows();
                break;
            case 7: // highlights
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getHighlights();
                break;
            case 8: // exposure
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getExposure();
                break;
            case 9: // temperature
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getTemperature();
                break;
            case 10: // gamma
                seekSlider.setSnapValue(0f);
                // The slider maps onto the setting around the neutral value 1. Negative slider
                // values are stretched by 0.5, so gamma 0.8 shows as -0.4. This must stay the
                // inverse of onValueChanged.
                newSeekValue = colorSettings.getGamma() - 1f;
                if (newSeekValue > 0) {
                    newSeekValue = newSeekValue;
                } else {
                    newSeekValue = newSeekValue / 0.5f;
                }
                break;
            case 11: // clarity
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getClarity();
                // Clarity is halved in both directions, so clarity 0.6 shows as 0.3, and
                // onValueChanged doubles it back.
                newSeekValue = newSeekValue * 0.5f;
                break;
            case 12: // tint
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getTint();
                break;
            case 13: // fade
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getFade();
                break;
            case 15: // vignette
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getVignette();
                break;
            case 16: // sharpness
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getSharpness();
                break;
            case 17: // blacks
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getBlacks();
                break;
            case 18: // whites
                seekSlider.setSnapValue(0f);
                newSeekValue = colorSettings.getWhites();
                break;
            case 2:
            case 14:
                // Hiding the slider commits the current settings as a local history entry, so a
                // reset or the closing of a tool can be undone.
                saveLocalState();
                newSeekValue = 0f;
                // Alpha 0 marks the hidden state; the checks below use it to pick the slider's
                // target offset and the stage overlap.
                seekSliderAlpha = 0;
                break;

            default:
                throw new RuntimeException("Unsupported SeekMode " + seekMode);
        }

        // A hidden slider is moved down by its own height, out of sight.
        if (seekSliderAlpha == 0) {
            translationY = seekSlider.getHeight();
        } else {
            translationY = 0;
        }

        // The relative thumb position is read before the range changes and written back after, so
        // the thumb does not jump when min and max change; the value animator then moves it to
        // newSeekValue.
        seekValue = seekSlider.getPercentageProgress();
        RangeItem item = adjustmentConfig.findTool(seekMode);
        seekSlider.setSteps(1024);
        // Without a config entry, or when the entry's start is not below its end, the range falls
        // back to -1..1; an entry with start 0.5 and end 0.5 is logged and ignored.
        if (item == null) {
            seekSlider.setMin(-1f);
            seekSlider.setMax(1f);
        } else {
            float min = item.getStartValue();
            float max = item.getEndValue();

            if (min < max) {
                seekSlider.setMin(min);
                seekSlider.setMax(max);
            } else {
                Log.i("IMGLY", "Adjustment limit of " + item.getName() + "ignored because `min` is bigger or equal `max`");
                seekSlider.setMin(-1f);
                seekSlider.setMax(1f);
            }
        }
        seekSlider.setPercentageProgress(seekValue);

        AnimatorSet animatorSet = new AnimatorSet();
        // The quick options list slides together with the slider, ending at 0 when the slider is
        // shown or at the slider height when it is hidden.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), newSeekValue),
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), seekSliderAlpha),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), translationY),
                ObjectAnimator.ofFloat(quickOptionView, "translationY", seekSlider.getTranslationY(), seekSliderAlpha == 1 ? 0 : seekSlider.getHeight())
        );
        if (seekSliderAlpha == 1) {
            int[] loc = new int[2];
            seekSlider.getLocationOnScreen(loc);

            // Subtracting the current translation gives the slider's top where the show animation
            // ends, so the stage is told how far the panel will cover it.
            int stageY = (int) (loc[1] - seekSlider.getTranslationY());
            updateStageOverlapping(stageY);
        } else {
            // Passing -1 here sets the stage overlap back when the slider hides.
            updateStageOverlapping(USE_PARENT_HISTORY);
        }
        animatorSet.addListener(new ViewAnimatorListener(seekSlider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    @Override
    public void onValueChanged(SeekSlider seekSliderView, float value) {
        // Modes 2 and 14 have no case, so slider events while no tool is open change nothing.
        switch (seekMode) {
            case 3: // brightness
                colorSettings.setBrightness(value);
                break;
            case 4: // contrast
                colorSettings.setContrast(value);
                break;
            case 5: // saturation
                // Positive slider values are doubled, so 0.5 becomes saturation 1.0; negative
                // values pass unchanged.
                if (value > 0) {
                    value = value * 2f;
                } else {
                    value = value;
                }
                colorSettings.setSaturation(value);
                break;
            case 6: // shadows
                colorSettings.setShadows(value);
                break;
            case 7: // highlights
                colorSettings.setHighlights(value);
                break;
            case 8: // exposure
                colorSettings.setExposure(value);
                break;
            case 9: // temperature
                colorSettings.setTemperature(value);
                break;
            case 10: // gamma
                if (value > 0) {
                    value = value;
                } else {
                    value = value * 0.5f;
                }
                // A slider value of -0.4 becomes -0.2 and gives gamma 0.8. A value of 0.3
                // gives gamma 1.3.
                float gamma = 1f + value;
                colorSettings.setGamma(gamma);
                break;
            case 11: // clarity
                // A slider value of 0.3 stores clarity 0.6.
                value = value * 2f;
                colorSettings.setClarity(value);
                break;
            case 12: // tint
                colorSettings.setTint(value);
                break;
            case 13: // fade
                colorSettings.setFade(value);
                break;
            case 15: // vignette
                colorSettings.setVignette(value);
                break;
            case 16: // sharpness
                colorSettings.setSharpness(value);
                break;
            case 17: // blacks
                colorSettings.setBlacks(value);
                break;
            case 18: // whites
                colorSettings.setWhites(value);
                break;
        }
    }

    @Override
    public void onSeekFinished(SeekSlider seekSliderView, float value) {
        // Only the end of a drag is saved, so one drag makes a single undo step however many
        // values onValueChanged wrote.
        saveLocalState();
    }

    @Override
    public Animator createShowAnimator(final View view) {
        // The view slides up from the tool list's height, which needs toolList from onAttached to
        // be set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", toolList.getHeight(), 0)
        );
        animatorSet.addListener(new ViewAnimatorListener(view));
        // When the menu's current tool id is the adjustment tool itself, the panel appears with no
        // animation.
        boolean fastAppearance = "imgly_tool_adjustment".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId());
        animatorSet.setDuration(fastAppearance ? 0 : ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    public Animator createExitAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0, toolList.getHeight())
        );
        animatorSet.addListener(new ViewAnimatorListener(view));
        // The base panel's onBeforeDetach returns this duration as the delay before the view is
        // removed.
        animatorSet.setDuration(ANIMATION_DURATION);
        return animatorSet;
    }

    /**
     * Tells the base panel's history code which settings this panel saves, reverts, undoes and
     * redoes.
     */
    @Override
    public Class[] getHistorySettings() {
        //noinspection unchecked
        return new Class[]{ColorAdjustmentSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public void onAttached(Context context, View view) {
        super.onAttached(context, view);

        toolList = view.findViewById(ListViewIds.optionList);

        toolAdapter = new OptionAdapter();
        // Kept in a local so the restore loop below searches the same list the adapter shows.
        List<RangeItem> tmpToolItems = getToolItems();
        toolAdapter.setItems(tmpToolItems);
        toolAdapter.setListener(this);
        toolList.setAdapter(toolAdapter);

        // The quick options list is optional in the layout; without it no quick option adapter is
        // made and quickOptions stays null.
        HorizontalListView view2 = view.findViewById(ViewIds.quickOptions);
        quickOptionView = view2;
        if (view2 != null) {
            quickOptionAdapter = new OptionAdapter();
            ArrayList<IdOptionItem> tmpQuickOptions = createQuickOptionList();

            quickOptions = tmpQuickOptions;
            quickOptionAdapter.setItems(tmpQuickOptions);
            quickOptionAdapter.setListener(new UndoRedoItemListener());
            quickOptionView.setAdapter(quickOptionAdapter);
        }
        seekSlider = view.findViewById(ViewIds.seekSlider);
        // The slider starts invisible until a tool is picked.
        seekSlider.setAlpha(0f);
        seekSlider.setOnSeekBarChangeListener(this);

        // Runs later on the slider's message queue, after this method returns, so the height is
        // read after layout rather than before; the slider and quick options then start pushed
        // down by that height, the same hidden place updateSeekSlider uses.
        seekSlider.post(new Runnable() {
            @Override
            public void run() {
                getSeekSlider(AdjustmentToolPanel.this).setAlpha(0f);
                getSeekSlider(AdjustmentToolPanel.this).setTranslationY(getSeekSlider(AdjustmentToolPanel.this).getHeight());
                if (getQuickOptionView(AdjustmentToolPanel.this) != null) {
                    getQuickOptionView(AdjustmentToolPanel.this).setTranslationY(getSeekSlider(AdjustmentToolPanel.this).getHeight());
                }
            }
        });

        // A seekMode kept from an earlier attach reopens that tool: its item is selected, scrolled
        // into view and the slider shown; with no tool open or after a reset nothing is restored.
        if (seekMode == 2 || seekMode == 14) return;
        for (int i = 0; i < tmpToolItems.size(); i++) {
            RangeItem item = tmpToolItems.get(i);
            if (item.getOptionId() == seekMode) {
                toolAdapter.setSelectedItem(item);

                toolList.scrollToPosition(i);
                updateSeekSlider();
                break;
            }
        }
    }

    public ArrayList<RangeItem> getToolItems() {
        return adjustmentConfig.getTools();
    }

    @Override
    public void onDetached() {
        if (seekSlider != null) {
            // Called from PanelToolView.onDetachedFromWindow; dropping the listener stops slider
            // events from writing settings after the view is gone.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    public ArrayList<IdOptionItem> createQuickOptionList() {
        return adjustmentConfig.getOptions();
    }

    /**
     * Enables the undo option (id 0) only when the history has an undo step at level 1, and the
     * redo option (id 1) only when it has a redo step there; any other bindable item is set
     * disabled, and items that are not bindable are left alone.
     */
    public void refreshItemStates(HistoryState undoState) {
        if (quickOptions != null) {
            for (IdOptionItem item : quickOptions) {
                if (item instanceof BindablePanelItem) {
                    BindablePanelItem option = (BindablePanelItem) item;
                    boolean active = false;

                    // option id 1 is redo, 0 is undo
                    if (option.getOptionId() == 1) {
                        if (undoState.hasRedo(1)) {
                            active = true;
                        }
                    } else if (option.getOptionId() == 0) {
                        if (undoState.hasUndo(1)) {
                            active = true;
                        }
                    }

                    option.setEnabled(active);
                    quickOptionAdapter.notifyItemChanged(option);
                }

            }
        }
    }

    /**
     * Static accessors let the posted Runnable in onAttached read the slider and quick options
     * fields at the time it runs.
     */
    public static SeekSlider getSeekSlider(AdjustmentToolPanel tool) {
        return tool.seekSlider;
    }

    public static RecyclerView getQuickOptionView(AdjustmentToolPanel tool) {
        return tool.quickOptionView;
    }

    /**
     * Handles the undo and redo quick options of this panel.
     */
    public class UndoRedoItemListener implements OptionAdapter.OptionAdapterListener {

        public void handleItemClick(IdOptionItem item) {
            // Id 0 undoes and id 1 redoes at this panel's resolved history level; undo first
            // stores the current settings at that level, and any other id does nothing.
            switch (item.getOptionId()) {
                case 0:
                    undoLocalState();
                    break;
                case 1:
                    redoLocalState();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterItem option) {
            handleItemClick((IdOptionItem) option);
        }
    }
}
