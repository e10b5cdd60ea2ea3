/*
 * Runs the frame options panel: a main list of actions, a quick option list, and one slider that
 * edits either the frame scale or the frame opacity, depending on the mode field. Option clicks go
 * through onOptionSelected, which either triggers an action or toggles the mode. toggleMode then
 * calls updateSeekBar, which loads the slider's range and value for that mode and animates the
 * slider and quick list in or out. Slider moves write to FrameSettings, and each finished drag
 * calls saveLocalState. The settings are activated on attach and deactivated before detach.
 */
package ly.img.android.pesdk.ui.panels;

import res.ItemLayouts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;

import app.events.StateHandler;
import options.FrameOptionMode;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import res.ListViewIds;

public class FrameOptionToolPanel extends AbstractToolPanel implements OptionAdapter.OptionAdapterListener, SeekSlider.OnSeekListener {
    public static final int layoutId = ItemLayouts.panel_tool_frame_option;
    public UiConfigFrame config;
    public FrameSettings settings;
    /**
     * Views and adapters stay null until onAttached; updateSeekBar and refresh check for that
     * before using them.
     */
    public HorizontalListView mainList = null;
    public OptionAdapter mainAdapter = null;
    public ArrayList mainOptions = null;
    public HorizontalListView quickList = null;
    public OptionAdapter quickAdapter = null;
    public ArrayList quickOptions = null;
    public SeekSlider slider = null;
    /**
     * NONE hides the slider; WIDTH and OPACITY also supply the slider's min and max and the option
     * id to preselect.
     */
    public FrameOptionMode mode = FrameOptionMode.NONE;
    /**
     * Kept so that a new mode change can cancel a running slider animation before starting its
     * own.
     */
    public AnimatorSet currentAnimator = null;
    public LayerListSettings layerSettings = null;

    @Keep
    public FrameOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        this.settings = (FrameSettings) getStateHandler().getSettings(FrameSettings.class);
        this.config = (UiConfigFrame) stateHandler.getStateModel(UiConfigFrame.class);
        this.layerSettings = (LayerListSettings) getStateHandler().getSettings(LayerListSettings.class);
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float f) {
        FrameOptionMode frameOptionMode = this.mode;
        // In NONE mode, slider moves are ignored.
        if (frameOptionMode == FrameOptionMode.WIDTH) {
            setWidth(f);
        } else if (frameOptionMode == FrameOptionMode.OPACITY) {
            setOpacity(f);
        }
    }

    @Override
    public void onSeekFinished(SeekSlider seekSlider, float f) {
        // Runs once when a drag ends rather than on every value change.
        saveLocalState();
    }

    @Override
    public Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(view, "translationY", 0.0f, this.mainList.getHeight()));
        animatorSet.addListener(new ViewAnimatorListener(view));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades in both lists and slides the main list up from its own height.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.mainList, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(this.quickList, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(this.mainList, "translationY", this.mainList.getHeight(), 0.0f));
        animatorSet.addListener(new ViewAnimatorListener(this.mainList, this.quickList));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public int getHistoryLevel() {
        return 1;
    }

    @Override
    public Class[] getHistorySettings() {
        return new Class[]{FrameSettings.class, LayerListSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    public void onAttached(Context context, View view) {
        super.onAttached(context, view);
        this.slider = (SeekSlider) view.findViewById(ListViewIds.seekSlider);
        this.mainList = (HorizontalListView) view.findViewById(ListViewIds.optionList);
        this.quickList = (HorizontalListView) view.findViewById(ListViewIds.quickOptionList);
        this.settings.setActivated(true);
        // With no frame set (id "imgly_frame_none"), the panel pushes the frame replacement tool
        // at once, so a frame is chosen first.
        if ("imgly_frame_none".equals(this.settings.getFrameConfig().getId())) {
            ((UiStateMenu) getStateHandler().getStateModel(UiStateMenu.class)).pushToolById("imgly_tool_frame_replacement");
        }
        if (this.slider != null) {
            this.slider.setOnSeekBarChangeListener(this);
            // The range -1..1 with 100 steps is only a starting value; updateSeekBar loads the
            // active mode's own min and max.
            this.slider.setRange(-1.0f, 1.0f);
            this.slider.setSteps(100);
            // The slider and the quick list both start lowered by the slider's height;
            // updateSeekBar raises them once a mode is active.
            this.slider.setAlpha(0.0f);
            this.slider.setTranslationY(this.slider.getHeight());
            this.quickList.setTranslationY(this.slider.getHeight());
        }
        this.mainAdapter = new OptionAdapter();
        this.mainOptions = getMainOptions();
        this.mainAdapter.setData(this.mainOptions);
        this.mainAdapter.setListener(this);
        this.mainList.setAdapter(this.mainAdapter);
        this.quickAdapter = new OptionAdapter();
        this.quickOptions = createQuickOptionList();
        this.quickAdapter.setData(this.quickOptions);
        this.quickAdapter.setListener(this);
        this.quickList.setAdapter(this.quickAdapter);
        // A mode other than NONE is restored on attach: the slider is shown again, and the main
        // list item whose id equals mode.optionId is selected, with the loop returning at the
        // first match.
        if (this.mode != FrameOptionMode.NONE) {
            updateSeekBar();
            for (IdOptionItem idOptionItem : (ArrayList<IdOptionItem>) this.mainOptions) {
                if (idOptionItem.getOptionId() == this.mode.optionId) {
                    this.mainAdapter.setSelection(idOptionItem);
                    return;
                }
            }
        }
    }

    @Override
    public int onBeforeDetach(View view, boolean z) {
        this.settings.setActivated(false);
        return super.onBeforeDetach(view, z);
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        onOptionSelected((IdOptionItem) adapterItem);
    }

    public ArrayList getMainOptions() {
        DataSourceArrayList optionSource = new DataSourceArrayList(this.config.getOptionList());
        if (this.settings.getFrameConfig().isFixedSize()) {
            // Fixed-size frames offer no width option (id 3)
            Iterator it = optionSource.iterator();
            while (it.hasNext()) {
                IdOptionItem next = (IdOptionItem) it.next();
                if (next.getOptionId() == 3) {
                    optionSource.remove(next);
                    // Only the first id-3 item is removed. Returning at once also means the
                    // iterator is never advanced after the list was changed through remove.
                    return optionSource;
                }
            }
        }
        return optionSource;
    }

    public ArrayList createQuickOptionList() {
        return this.config.getQuickOptionList();
    }

    public float getWidthValue() {
        FrameSettings frameSettings = this.settings;
        if (frameSettings != null) {
            return frameSettings.getFrameScale();
        }
        return Float.POSITIVE_INFINITY;
    }

    public float getOpacityValue() {
        FrameSettings frameSettings = this.settings;
        if (frameSettings != null) {
            return frameSettings.getFrameOpacity();
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rebuilds the main options on every refresh, so the width option follows the current
        // frame's isFixedSize. The adapter is only updated once onAttached has created it.
        this.mainOptions = getMainOptions();
        OptionAdapter optionAdapter = this.mainAdapter;
        if (optionAdapter != null) {
            optionAdapter.setData(this.mainOptions);
        }
    }

    /**
     * Option ids: 0 calls addToLayerList on the settings, 1 redoes, 2 undoes, 3 toggles width, 4 toggles
     * opacity, and 5 opens frame replacement and collapses the slider. Any other id is ignored.
     */
    public void onOptionSelected(IdOptionItem idOptionItem) {
        int optionId = idOptionItem.getOptionId();
        if (optionId == 0) {
            this.settings.addToLayerList();
            return;
        }
        if (optionId != 1) {
            Float f = null;
            if (optionId != 2) {
                if (optionId != 3) {
                    if (optionId != 4) {
                        // After the replacement tool is pushed, toggleMode(NONE) sets mode to NONE
                        // whatever was active, so the slider hides.
                        if (optionId == 5) {
                            openFrameReplacement();
                            toggleMode(FrameOptionMode.NONE);
                            return;
                        }
                        return;
                    }
                    toggleMode(FrameOptionMode.OPACITY);
                    // Opacity gets no snap value.
                    this.slider.setSnapValue(null);
                    return;
                }
                toggleMode(FrameOptionMode.WIDTH);
                float defaultScale = this.settings.getFrameConfig().getDefaultScale();
                SeekSlider seekSlider = this.slider;
                // A default scale of 0 or below gives a null snap value; a default of 0.5 passes
                // 0.5 as the snap value.
                if (defaultScale > 0.0f) {
                    f = Float.valueOf(defaultScale);
                }
                seekSlider.setSnapValue(f);
                return;
            }
            undoLocalState();
            return;
        }
        redoLocalState();
    }

    public void openFrameReplacement() {
        ((UiStateMenu) getStateHandler().getStateModel(UiStateMenu.class)).pushToolById("imgly_tool_frame_replacement");
    }

    public void setOpacity(float f) {
        FrameSettings frameSettings = this.settings;
        if (frameSettings != null) {
            frameSettings.setFrameOpacity(f);
        }
    }

    /**
     * Selecting the active mode again switches it off: WIDTH then WIDTH gives NONE, while WIDTH
     * then OPACITY gives OPACITY.
     */
    public final void toggleMode(FrameOptionMode frameOptionMode) {
        if (this.mode == frameOptionMode) {
            frameOptionMode = FrameOptionMode.NONE;
        }
        this.mode = frameOptionMode;
        updateSeekBar();
    }

    public void setWidth(float f) {
        FrameSettings frameSettings = this.settings;
        if (frameSettings != null) {
            frameSettings.setFrameScale(f);
        }
    }

    public void updateSeekBar() {
        // Without a slider this does nothing at all, including the updateStageOverlapping call.
        if (this.slider != null) {
            float value;
            switch (this.mode) {
                case WIDTH:
                    value = getWidthValue();
                    break;
                case OPACITY:
                    value = getOpacityValue();
                    break;
                case NONE:
                    value = 0.0f;
                    break;
                default:
                    throw new RuntimeException("Unhandled SeekBar mode");
            }
            boolean z = this.mode != FrameOptionMode.NONE;
            // The previous animator is cancelled first so that two animations never drive the same
            // properties. Its listener records the cancel and skips its end step.
            AnimatorSet animatorSet = this.currentAnimator;
            if (animatorSet != null) {
                animatorSet.cancel();
                this.currentAnimator = null;
            }
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Range and value are animated only when a mode is active, the slider is already
            // visible (alpha above 0.01), and its value, min or max differs from the target by
            // more than 0.1. For example, going from WIDTH at value 0.8 to OPACITY at 0.3 animates
            // the value along with the slide.
            if (z && this.slider.getAlpha() > 0.01f && (Math.abs(this.slider.getValue() - value) > 0.1f || Math.abs(this.slider.getMin() - this.mode.min) > 0.1f || Math.abs(this.slider.getMax() - this.mode.max) > 0.1f)) {
                animatorSet2.playTogether(ObjectAnimator.ofFloat(this.slider, "min", this.slider.getMin(), this.mode.min), ObjectAnimator.ofFloat(this.slider, "max", this.slider.getMax(), this.mode.max), ObjectAnimator.ofFloat(this.slider, "value", this.slider.getValue(), value), ObjectAnimator.ofFloat(this.slider, "alpha", this.slider.getAlpha(), !z ? 0.0f : 1.0f), ObjectAnimator.ofFloat(this.slider, "translationY", this.slider.getTranslationY(), !z ? this.slider.getHeight() : 0.0f), ObjectAnimator.ofFloat(this.quickList, "translationY", this.slider.getTranslationY(), !z ? this.slider.getHeight() : 0.0f));
            } else {
                // Here the slider is hidden, fading in, or already close to its targets, so the
                // range and value are set directly. In NONE mode they are left unchanged while the
                // slider fades out.
                if (this.mode != FrameOptionMode.NONE) {
                    this.slider.setMin(this.mode.min);
                    this.slider.setMax(this.mode.max);
                    this.slider.setValue(value);
                }
                animatorSet2.playTogether(ObjectAnimator.ofFloat(this.slider, "alpha", this.slider.getAlpha(), !z ? 0.0f : 1.0f), ObjectAnimator.ofFloat(this.slider, "translationY", this.slider.getTranslationY(), !z ? this.slider.getHeight() : 0.0f), ObjectAnimator.ofFloat(this.quickList, "translationY", this.slider.getTranslationY(), !z ? this.slider.getHeight() : 0.0f));
            }
            animatorSet2.addListener(new Animator.AnimatorListener() {
                // Set by onAnimationCancel so that a cancelled run leaves visibility and value
                // alone at the end.
                public boolean cancelled = false;

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    // Visibility 0 (VISIBLE) is set at the start so that a slider fading in can be
                    // seen.
                    FrameOptionToolPanel.this.slider.setVisibility(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    this.cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!this.cancelled) {
                        // After a completed run, a fully transparent slider becomes 4 (INVISIBLE)
                        // and any other becomes 0 (VISIBLE). The value is then set once more to
                        // the final target.
                        FrameOptionToolPanel.this.slider.setVisibility(FrameOptionToolPanel.this.slider.getAlpha() == 0.0f ? 4 : 0);
                        FrameOptionToolPanel.this.slider.setValue(value);
                    }
                }
            });
            animatorSet2.setDuration(300L);
            this.currentAnimator = animatorSet2;
            animatorSet2.start();
            if (z) {
                int[] iArr = new int[2];
                this.slider.getLocationOnScreen(iArr);
                // Reports the slider's screen y minus its current offset, for example 1500 - 120 =
                // 1380 for a slider still lowered by 120; -1 is reported when no mode is active.
                updateStageOverlapping((int) (iArr[1] - this.slider.getTranslationY()));
            } else {
                updateStageOverlapping(-1);
            }
        }
    }
}
