/*
 * Runs the frame picker: a horizontal list of frames from the frame config, filtered against the
 * current crop aspect, where a click sets the chosen frame on FrameSettings. onAttached builds the
 * filtered list, selects the entry whose id matches the current frame, and records whether a frame
 * was already set. applyFrame uses that flag to apply a frame's default scale only when no frame
 * was set before. If the panel detaches with still no frame chosen, the frame settings are
 * deactivated.
 */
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
import res.ItemLayouts;
import assets.AssetMap;
import app.picker.FilteredItemList;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import res.ListViewIds;

public class FrameToolPanel extends AbstractToolPanel implements OptionAdapter.OptionAdapterListener {
    public static final int layoutId = ItemLayouts.panel_tool_frame;
    public UiConfigFrame config;
    public AssetConfig assets;
    public HorizontalListView list;
    /**
     * Wraps the configured frame list with a filter; its item list and filter are set in
     * onAttached.
     */
    public FilteredItemList frameList = new FilteredItemList();
    /**
     * True when a frame other than "imgly_frame_none" was set at attach time. applyFrame does not
     * update it, so every pick during one attach follows the scale rule decided at attach.
     */
    public boolean hasFrame = false;
    public FrameSettings settings;
    public AssetMap frameAsset;
    /**
     * The crop aspect read at attach, used to drop frames that the current crop does not support.
     */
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
        // The list may still be null if the panel never attached; then the view only fades,
        // without sliding.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(view, "translationY", 0.0f, this.list != null ? this.list.getHeight() : 0.0f));
        animatorSet.addListener(new ViewAnimatorListener(view));
        animatorSet.setDuration(300L);
        return animatorSet;
    }

    @Override
    public Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(view, "translationY", this.list != null ? this.list.getHeight() : 0.0f, 0.0f));
        animatorSet.addListener(new ViewAnimatorListener(view));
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
        this.transformState = ((TransformSettings) getStateHandler().getStateModel(TransformSettings.class)).getCropAspect();
        this.frameList.setItemList(this.config.getFrameList());
        // The filter reads transformState, so the crop aspect has to be read first, as done a few
        // lines above.
        this.frameList.setFilter(item -> !isExcluded((FrameItem) item));
        OptionAdapter optionAdapter = new OptionAdapter();
        optionAdapter.setData(this.frameList);
        optionAdapter.setSelection(this.frameList.findById(this.settings.getFrameConfig().getId()));
        optionAdapter.setListener(this);
        HorizontalListView horizontalListView = this.list;
        if (horizontalListView != null) {
            horizontalListView.setAdapter(optionAdapter);
        }
        this.hasFrame = !"imgly_frame_none".equals(this.settings.getFrameConfig().getId());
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
        // Deactivation happens only if the frame is still "imgly_frame_none" when the panel
        // detaches; a chosen frame stays active.
        if ("imgly_frame_none".equals(this.settings.getFrameConfig().getId())) {
            this.settings.setActivated(false);
        }
    }

    @Override
    public void onItemClick(AdapterItem adapterItem) {
        applyFrame((FrameItem) adapterItem);
    }

    public final boolean isExcluded(FrameItem frameItem) {
        FrameAsset frameAsset = (FrameAsset) frameItem.resolveOption(this.frameAsset);
        // A frame is hidden if any one check holds: locked ratio, deprecated, unsupported by the
        // crop aspect read at attach, or invalid.
        return frameAsset.isRatioLocked() || frameAsset.isDeprecated() || frameAsset.isUnsupportedBy(this.transformState) || frameAsset.isInvalid();
    }

    public void applyFrame(FrameItem frameItem) {
        FrameAsset frameAsset = (FrameAsset) frameItem.resolveOption(this.assets.getAssetMapFor(FrameAsset.class));
        this.settings.setFrameConfig(frameAsset);
        // The default scale is applied only when no frame existed at attach; switching from one
        // frame to another keeps the current scale.
        if (!this.hasFrame) {
            this.settings.setFrameScale(frameAsset.getDefaultScale());
        }
    }
}
