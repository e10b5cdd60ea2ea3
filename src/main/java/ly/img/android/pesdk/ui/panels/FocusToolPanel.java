package ly.img.android.pesdk.ui.panels;

import focus.FocusLayouts;
import focus.FocusViewIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.events.StateHandler;
import app.picker.HideAnimatorListener;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.ui.adapter.a_2;
import ly.img.android.pesdk.ui.adapter.c_2;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.r_2;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.H_2;

import common.ListViewIds;

/**
 * Focus tool panel: a list of focus modes plus a strength slider that is shown only while the
 * selected mode is not NO_FOCUS.
 */
public class FocusToolPanel extends AbstractToolPanel implements SeekSlider.a_2, c_2.l_2 {
    public static final int layoutId = FocusLayouts.toolPanel;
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
    public void b(SeekSlider seekSlider, float f) {
        this.settings.setIntensity(f);
        this.settings.d0();
    }

    @Override
    public void f(SeekSlider seekSlider, float f) {
    }

    @Override
    public Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(view, "translationY", 0.0f, this.optionList.getHeight()));
        animatorSet.addListener(new H_2(view));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(view, "translationY", this.optionList.getHeight(), 0.0f));
        animatorSet.addListener(new H_2(view));
        // The show animation is instant (0 ms) when the menu state's O() is "imgly_tool_focus".
        // Otherwise it takes 300 ms, like the exit animation.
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
        this.slider = (SeekSlider) view.findViewById(FocusViewIds.seekSlider);
        // With NO_FOCUS the slider starts hidden. Its height is not known until layout, so the
        // downward offset is applied in a posted runnable.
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
        // 200 steps over the 0..1 range gives increments of 0.005.
        this.slider.setSteps(200);
        this.slider.setValue(this.settings.getIntensity());
        this.slider.setOnSeekBarChangeListener(this);
        this.optionList = (HorizontalListView) view.findViewById(ListViewIds.optionList);
        c_2 optionAdapter = new c_2();
        ArrayList focusItems = getFocusItems();
        r_2 focusModeItem = null;
        // The last item whose e() equals the current mode wins. If none matches, null is passed to
        // G and nothing is preselected.
        for (r_2 focusModeItem2 : (ArrayList<r_2>) focusItems) {
            if (focusModeItem2.e() == this.settings.getFocusMode()) {
                focusModeItem = focusModeItem2;
            }
        }
        optionAdapter.B(focusItems);
        optionAdapter.E(this);
        optionAdapter.G(focusModeItem);
        this.optionList.setAdapter(optionAdapter);
        // Passing true adds a 300 ms start delay, which matches the 300 ms panel show animation.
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
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(a_2 adapterItem) {
        applyFocusItem((r_2) adapterItem);
    }

    public ArrayList getFocusItems() {
        return this.config.c0();
    }

    public void applyFocusItem(r_2 focusModeItem) {
        this.settings.setFocusMode(focusModeItem.e());
        // Mode changes from a click animate the slider without delay.
        setSliderVisible(this.settings.getFocusMode() != FocusSettings.Mode.NO_FOCUS, false);
    }

    /**
     * z shows or hides the slider, and z2 adds a 300 ms start delay. Alpha and translation animate
     * from their current values, so an interrupted transition continues without a jump.
     */
    public void setSliderVisible(boolean z, boolean z2) {
        AnimatorSet animatorSet = new AnimatorSet();
        SeekSlider seekSlider = this.slider;
        animatorSet.playTogether(ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), z ? 1.0f : 0.0f), ObjectAnimator.ofFloat(this.slider, "translationY", this.slider.getTranslationY(), z ? 0.0f : this.slider.getHeight()));
        if (z) {
            int[] iArr = new int[2];
            this.slider.getLocationOnScreen(iArr);
            // This reports the slider's resting top: screen Y minus the current offset. For
            // example, 1800 - 120 = 1680. The value -1 is reported while the slider is hidden.
            updateStageOverlapping((int) (iArr[1] - this.slider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }
        animatorSet.addListener(new HideAnimatorListener(new View[]{this.slider}));
        if (z2) {
            animatorSet.setStartDelay(300L);
        }
        animatorSet.setDuration(300L);
        animatorSet.start();
    }
}
