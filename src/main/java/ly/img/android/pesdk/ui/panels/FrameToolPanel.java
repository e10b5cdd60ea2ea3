package ly.img.android.pesdk.ui.panels;

import assets.CropAspect;
import assets.FrameAsset;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import app.events.StateHandler;
import frame.FrameLayouts;
import assets.AssetMap;
import app.picker.FilteredItemList;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.adapter.a_2;
import ly.img.android.pesdk.ui.adapter.c_2;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.v_2;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.H_2;

import common.ListViewIds;

/**
 * Frame picker: lists frames minus excluded ones and applies the chosen frame to FrameSettings.
 */
public class FrameToolPanel extends AbstractToolPanel implements c_2.l_2 {
    public static final int layoutId = FrameLayouts.toolPanel;
    public UiConfigFrame config;
    public AssetConfig assets;
    public HorizontalListView list;
    public FilteredItemList frameList = new FilteredItemList();
    public boolean hasFrame = false;
    public FrameSettings settings;
    public AssetMap frameAsset;
    public CropAspect transformState;

    @Keep
    public FrameToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        this.settings = (FrameSettings) stateHandler.getSettings(FrameSettings.class);
        this.assets = (AssetConfig) stateHandler.getSettings(AssetConfig.class);
        this.frameAsset = this.assets.getAssetMapFor(FrameAsset.class);
        this.config = (UiConfigFrame) stateHandler.getStateModel(UiConfigFrame.class);
    }

    @Override
    public Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Without a list the offset is 0, so the panel only fades.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(view, "translationY", 0.0f, this.list != null ? this.list.getHeight() : 0.0f));
        animatorSet.addListener(new H_2(view));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(view, "translationY", this.list != null ? this.list.getHeight() : 0.0f, 0.0f));
        animatorSet.addListener(new H_2(view));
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
        this.list = (HorizontalListView) view.findViewById(ListViewIds.optionList);
        // The crop aspect is read once here. The filter uses this value until the panel is
        // attached again.
        this.transformState = ((TransformSettings) getStateHandler().getStateModel(TransformSettings.class)).I0();
        this.frameList.setItemList(this.config.c0());
        this.frameList.setFilter(item -> isExcluded((v_2) item));
        c_2 optionAdapter = new c_2();
        optionAdapter.B(this.frameList);
        optionAdapter.G(this.frameList.findById(this.settings.E0().getId()));
        optionAdapter.E(this);
        HorizontalListView horizontalListView = this.list;
        if (horizontalListView != null) {
            horizontalListView.setAdapter(optionAdapter);
        }
        // This class sets hasFrame only here, so it keeps its attach-time value for the whole
        // session.
        this.hasFrame = !"imgly_frame_none".equals(this.settings.E0().getId());
    }

    @Override
    public int onBeforeDetach(View view, boolean z) {
        return super.onBeforeDetach(view, z);
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onDetach() {
        // B0(false) is called only when the panel is left with no frame selected.
        if ("imgly_frame_none".equals(this.settings.E0().getId())) {
            this.settings.B0(false);
        }
    }

    @Override
    public void onItemClick(a_2 adapterItem) {
        applyFrame((v_2) adapterItem);
    }

    /**
     * A frame is hidden if it is ratio-locked, deprecated, unsupported by the attach-time aspect,
     * or invalid.
     */
    public final boolean isExcluded(v_2 frameItem) {
        FrameAsset frameAsset = (FrameAsset) frameItem.d(this.frameAsset);
        return frameAsset.isRatioLocked() || frameAsset.isDeprecated() || frameAsset.isUnsupportedBy(this.transformState) || frameAsset.isInvalid();
    }

    public void applyFrame(v_2 frameItem) {
        FrameAsset frameAsset = (FrameAsset) frameItem.d(this.assets.getAssetMapFor(FrameAsset.class));
        this.settings.J0(frameAsset);
        // Width is reset to the frame's default scale only when the panel opened without a frame.
        // Swapping between frames keeps the current width.
        if (!this.hasFrame) {
            this.settings.M0(frameAsset.getDefaultScale());
        }
    }
}
