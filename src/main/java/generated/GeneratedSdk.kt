/*
 * Builds one map, on first access to the object, that pairs each listed class with a newly created
 * call registry. It also offers initSettings, which asks a SettingsHolder for a fixed set of
 * settings models and then hands that holder to SettingsInitializer. The map and initSettings
 * share no state and need no order between them.
 */
package generated

import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.layer.TransformCallbacks
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.layer.CropLayerCallbacks
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.backend.layer.TransformLayerCalls
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.layer.FrameLayerCalls
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel
import ly.img.android.pesdk.ui.panels.ColorPipetteCalls
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayPanelCalls
import app.editor.config.SettingsInitializer
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanelCalls
import ly.img.android.pesdk.ui.widgets.AudioOverlayCalls
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView
import app.events.SettingsHolder
import app.license.EditorMode
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import app.ui.buttons.AcceptButtonCallbacks
import app.ui.buttons.CancelButtonCallbacks
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton
import editor.model.CallRegistry
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.EditorActivityCalls
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.MenuToolPanelCalls
import editor.sync.HistorySyncHandler
import editor.sync.LayerListSyncHandler
import editor.sync.LoadStateSyncHandler
import editor.sync.TransformLoadSyncHandler
import editor.sync.TransformSyncHandler
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import editor.sync.VideoCompositionSyncHandler
import editor.sync.VideoStateSyncHandler
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionCallbacks
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.TrimPanelCalls
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanelCalls
import ly.img.android.pesdk.ui.panels.BrushCallbacks
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanelCalls
import ly.img.android.pesdk.ui.widgets.EditorRootProgressCalls
import ly.img.android.pesdk.ui.widgets.EditorRootView
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar
import ly.img.android.pesdk.ui.widgets.ProgressView
import ly.img.android.pesdk.ui.widgets.ProgressViewCalls
import ly.img.android.pesdk.ui.widgets.TitleBarToolCalls
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.ui.widgets.ToolContainerCalls
import ly.img.android.pesdk.backend.operator.rox.AdjustPreviewCalls
import ly.img.android.pesdk.backend.operator.rox.ClarityCalls
import ly.img.android.pesdk.backend.operator.rox.FocusCalls
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation
import ly.img.android.pesdk.backend.operator.rox.FilterCalls
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation
import ly.img.android.pesdk.backend.operator.rox.WatermarkCalls
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation
import ly.img.android.pesdk.backend.operator.rox.SharpnessCalls
import ly.img.android.pesdk.backend.operator.rox.LoadCalls
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation
import ly.img.android.pesdk.backend.operator.rox.VideoCompositionCalls
import ly.img.android.pesdk.backend.operator.rox.LayerCombineCalls
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation
import ly.img.android.pesdk.backend.operator.rox.ScreenPreviewDirtyCalls
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanelCalls
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.ui.panels.TextOptionToolPanelCalls
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenuCalls
import ly.img.android.pesdk.backend.layer.LayerEventCallbacks
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer
import ly.img.android.pesdk.backend.layer.base.ShowStateLayerCalls
import ly.img.android.pesdk.backend.layer.base.WorldTransformLayerCalls
import ui.state.ResumeCallbacks
import ui.state.UiTextureView

/**
 * The registry of the editor's event handlers: for each class, the CallRegistry that says which
 * of its methods run on which event. initSettings creates the settings every edit holds.
 */
object GeneratedSdk {
    /**
     * A plain HashMap filled once inside apply. Each key is a Class object, so a lookup matches
     * only that exact class and never a subclass or superclass. All keys below are distinct, so no
     * put replaces an earlier one. A second entry for a class already listed would replace the
     * first without notice, since put keeps the last value. The val fixes only the reference; the
     * map itself stays mutable.
     */
    val eventAccessors = HashMap<Class<*>, CallRegistry>().apply {
        // Entries for the activity, the menu panel and the accept and cancel buttons. Each value
        // is a new instance, so no registry object is shared between two keys.
        put(EditorActivity::class.java, EditorActivityCalls())
        put(MenuToolPanel::class.java, MenuToolPanelCalls())
        put(AcceptButton::class.java, AcceptButtonCallbacks())
        put(CancelButton::class.java, CancelButtonCallbacks())
        // From here to VideoCompositionSettings the keys are state and settings model classes.
        // Their registries all come from the editor.sync package, not from the packages of their
        // keys.
        put(HistoryState::class.java, HistorySyncHandler())
        put(LayerListSettings::class.java, LayerListSyncHandler())
        put(EditorShowState::class.java, TransformSyncHandler())
        put(TransformSettings::class.java, TransformLoadSyncHandler())
        put(LoadState::class.java, LoadStateSyncHandler())
        put(VideoState::class.java, VideoStateSyncHandler())
        put(VideoCompositionSettings::class.java, VideoCompositionSyncHandler())
        // Root view, progress view and tool container entries; each registry type comes from the
        // same widgets package as its key.
        put(EditorRootView::class.java, EditorRootProgressCalls())
        put(ProgressView::class.java, ProgressViewCalls())
        put(ToolContainer::class.java, ToolContainerCalls())
        // Video trim and composition panels, then the transform and brush panels and the title
        // bar. VideoCompositionToolPanel and VideoCompositionTrimToolPanel are separate keys, each
        // with its own registry type.
        put(VideoTrimToolPanel::class.java, VideoTrimToolPanelCalls())
        put(VideoCompositionToolPanel::class.java, VideoCompositionCallbacks())
        put(VideoCompositionTrimToolPanel::class.java, TrimPanelCalls())
        put(TransformToolPanel::class.java, TransformToolPanelCalls())
        put(BrushToolPanel::class.java, BrushCallbacks())
        put(ImgLyTitleBar::class.java, TitleBarToolCalls())
        // From here to RoxScreenOperation the keys are operation classes from the rox package, and
        // each is paired with a registry type from that same package.
        put(RoxAdjustOperation::class.java, AdjustPreviewCalls())
        put(RoxClarityOperation::class.java, ClarityCalls())
        put(RoxFocusOperation::class.java, FocusCalls())
        put(RoxWatermarkOperation::class.java, WatermarkCalls())
        put(RoxSharpnessOperation::class.java, SharpnessCalls())
        put(RoxFilterOperation::class.java, FilterCalls())
        put(RoxLoadOperation::class.java, LoadCalls())
        put(RoxVideoCompositionOperation::class.java, VideoCompositionCalls())
        put(RoxLayerCombineOperation::class.java, LayerCombineCalls())
        put(RoxScreenOperation::class.java, ScreenPreviewDirtyCalls())
        // ShowStateLayer and GlLayerBase come from the layer.base package. Because the map is
        // keyed by exact class, only lookups made with these very classes find these entries.
        put(ShowStateLayer::class.java, ShowStateLayerCalls())
        put(GlLayerBase::class.java, WorldTransformLayerCalls())
        put(BrushLayer::class.java, LayerEventCallbacks())
        put(UiTextureView::class.java, ResumeCallbacks())
        put(AdjustmentToolPanel::class.java, AdjustmentToolPanelCalls())
        put(TextOptionToolPanel::class.java, TextOptionToolPanelCalls())
        put(UiStateMenu::class.java, UiStateMenuCalls())
        // The three audio entries are two tool panels and one slider view, each with its own
        // registry type from the panels or widgets package.
        put(AudioGalleryToolPanel::class.java, AudioGalleryToolPanelCalls())
        put(AudioPlayWindowSliderView::class.java, AudioOverlayCalls())
        put(AudioOverlayOptionsToolPanel::class.java, AudioOverlayPanelCalls())
        // Layer entries; each registry type here is imported from the same layer package as its
        // key.
        put(TextLayer::class.java, TransformCallbacks())
        put(ColorPipetteLayer::class.java, CropLayerCallbacks())
        put(CropOverlayLayer::class.java, TransformLayerCalls())
        put(FrameLayer::class.java, FrameLayerCalls())
        // The last entry is a panels-package key whose registry type also comes from the panels
        // package.
        put(ColorOptionToolPanel::class.java, ColorPipetteCalls())
    }

    /**
     * Requests four settings models from the holder in a fixed order and discards each result, so
     * these calls matter only for what getSettingsModel does inside the holder.
     * SettingsInitializer.configure then gets that same holder. Calling this twice on one holder
     * repeats each request.
     */
    fun initSettings(settingsHolder: SettingsHolder) {
        settingsHolder.getSettingsModel(LoadSettings::class.java)
        // Only a class is passed, never an instance, so the holder decides which settings object
        // exists. The save settings below are chosen the same way by editorMode: VESDK gives
        // VideoEditorSaveSettings, and any other value gives PhotoEditorSaveSettings.
        settingsHolder.getSettingsModel(HistoryState::class.java)
        // SaveSettings is abstract: each editor mode has its own.
        settingsHolder.getSettingsModel(
            if (settingsHolder.editorMode == EditorMode.VESDK) VideoEditorSaveSettings::class.java else PhotoEditorSaveSettings::class.java
        )
        // Assets, tool panels and the theme.
        SettingsInitializer.configure(settingsHolder)
    }
}
