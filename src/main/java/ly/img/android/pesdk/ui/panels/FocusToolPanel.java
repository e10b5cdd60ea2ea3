/*
 * Runs the focus tool: a list of focus modes and an intensity slider both write into
 * FocusSettings. onAttached activates the settings, sets the slider to 0..1 from the stored
 * intensity, and selects the list item that matches the current mode. Clicking an item sets the
 * mode and shows or hides the slider, which stays hidden while the mode is NO_FOCUS.
 * onBeforeDetach deactivates the settings and onDetached removes the slider listener.
 */
package ly.img.android.pesdk.ui.panels;


import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.events.StateHandler;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusModeItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

import res.ItemLayouts;
import res.ListViewIds;
import res.ViewIds;

public class FocusToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekListener, OptionAdapter.OptionAdapterListener {
    public static final int layoutId = ItemLayouts.focusToolPanel;
    public UiConfigFocus config;
    public HorizontalListView optionList;
    public SeekSlider slider;
    public FocusSettings settings;

    @Keep
    public FocusToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        this.settings = (FocusSettings) stateHandler.getSettings(FocusSettings.class);
        this.config = (UiConfigFocus) stateHandler.getSettings(UiConfigFocus.class);
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float f) {
        // Each slider move goes straight into the settings; onSeekFinished does nothing, so a
        // finished drag needs no extra step.
        this.settings.setIntensity(f);
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float f) {
    }

    @Override
    public Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides the panel down by the option list's height while fading it out, so optionList
        // must already be set by onAttached.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(view, "translationY", 0.0f, this.optionList.getHeight()));
        animatorSet.addListener(new ViewAnimatorListener(view));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(view, "translationY", this.optionList.getHeight(), 0.0f));
        animatorSet.addListener(new ViewAnimatorListener(view));
        // The duration is 0 when the menu state's current tool id is "imgly_tool_focus", so the
        // panel appears without animation in that case; otherwise the animation takes 300 ms.
        animatorSet.setDuration("imgly_tool_focus".equals(((UiStateMenu) getStateHandler().getStateModel(UiStateMenu.class)).getToolId()) ? 0L : 300L);
        return animatorSet;
    }

    @Override
    public Class[] getHistorySettings() {
        return new Class[]{FocusSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    public void onAttached(Context context, View view) {
        super.onAttached(context, view);
        this.settings.setActivated(true);
        this.slider = (SeekSlider) view.findViewById(ViewIds.seekSlider);
        // In NO_FOCUS mode the slider starts hidden. Alpha is set now, but the offset is posted
        // because the slider's height is only known after layout and getHeight can be 0 before
        // that.
        if (this.settings.getFocusMode() == FocusSettings.Mode.NO_FOCUS) {
            this.slider.setAlpha(0.0f);
            this.slider.post(new Runnable() {
                @Override
                public void run() {
                    FocusToolPanel.this.slider.setTranslationY(FocusToolPanel.this.slider.getHeight());
                }
            });
        }
        this.slider.setMin(0.0f);
        this.slider.setMax(1.0f);
        // 200 steps over the range 0..1 gives increments of 0.005.
        this.slider.setSteps(200);
        this.slider.setValue(this.settings.getIntensity());
        this.slider.setOnSeekBarChangeListener(this);
        this.optionList = (HorizontalListView) view.findViewById(ListViewIds.optionList);
        OptionAdapter optionAdapter = new OptionAdapter();
        ArrayList focusItems = getFocusItems();
        FocusModeItem focusModeItem = null;
        // Picks the item whose mode equals the stored mode; with duplicates the last match wins,
        // and with no match the selection stays null.
        for (FocusModeItem focusModeItem2 : (ArrayList<FocusModeItem>) focusItems) {
            if (focusModeItem2.getFocusSettings() == this.settings.getFocusMode()) {
                focusModeItem = focusModeItem2;
            }
        }
        optionAdapter.setData(focusItems);
        optionAdapter.setListener(this);
        optionAdapter.setSelectedItem(focusModeItem);
        this.optionList.setAdapter(optionAdapter);
        // Passing delayed=true starts the slider animation 300 ms later, after the panel itself
        // has had time to appear.
        setSliderVisible(FocusSettings.Mode.NO_FOCUS != this.settings.getFocusMode(), true);
    }

    @Override
    public int onBeforeDetach(View view, boolean z) {
        this.settings.setActivated(false);
        return super.onBeforeDetach(view, z);
    }

    @Override
    public void onDetached() {
        SeekSlider seekSlider = this.slider;
        if (seekSlider != null) {
            // The null check covers a detach that happens before onAttached has assigned the
            // slider.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        applyFocusItem((FocusModeItem) adapterItem);
    }

    public ArrayList getFocusItems() {
        return this.config.getFocusModeList();
    }

    public void applyFocusItem(FocusModeItem focusModeItem) {
        this.settings.setFocusMode(focusModeItem.getFocusSettings());
        // Unlike onAttached, this passes delayed=false, so a click animates the slider at once.
        setSliderVisible(this.settings.getFocusMode() != FocusSettings.Mode.NO_FOCUS, false);
    }

    /**
     * visible shows or hides the slider, and delayed adds a 300 ms start delay. Alpha and translation animate
     * from their current values, so an interrupted transition continues without a jump.
     */
    public void setSliderVisible(boolean visible, boolean delayed) {
        AnimatorSet animatorSet = new AnimatorSet();
        SeekSlider seekSlider = this.slider;
        // Targets: when visible, alpha becomes 1 and translationY 0; when hidden, alpha becomes 0
        // and translationY equals the slider's height, which pushes it down by its own height.
        animatorSet.playTogether(ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1.0f : 0.0f), ObjectAnimator.ofFloat(this.slider, "translationY", this.slider.getTranslationY(), visible ? 0.0f : this.slider.getHeight()));
        if (visible) {
            int[] location = new int[2];
            this.slider.getLocationOnScreen(location);
            // Reports the slider's top edge on screen without its current offset. For example,
            // screen y 1500 with translationY 120 reports 1380, the y it will have once fully
            // shown; -1 reports that nothing overlaps.
            updateStageOverlapping((int) (location[1] - this.slider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }
        animatorSet.addListener(new ViewAnimatorListener(new View[]{this.slider}));
        if (delayed) {
            animatorSet.setStartDelay(300L);
        }
        animatorSet.setDuration(300L);
        animatorSet.start();
    }
}
