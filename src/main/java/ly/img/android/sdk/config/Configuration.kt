/*
 * Turns a nullable, partly defaulted configuration object into editor settings. applyOn reads each
 * option in a fixed order and writes it either into models fetched from the SettingsList or into
 * static fields of TextLayer, ImageStickerLayer and StickerRenderer. Null options leave the
 * existing setting untouched. frame, overlay, sticker, text and filter start as default instances,
 * and export falls back to a fresh Export, so those sub-configurations run unless set to null.
 * Most direct writes catch NoClassDefFoundError, so a class that is absent at runtime skips only
 * that step.
 */
package ly.img.android.sdk.config

import android.util.Log
import app.events.SettingsList
import app.license.EditorMode
import app.license.ToolType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.StickerRenderer
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import res.DrawableIds
import res.StringIds
import res.ToolTitleIds

/**
 * Plain holder whose fields are filled by the caller before applyOn is invoked; nothing is read
 * until then.
 */
class Configuration {

    var adjustment: Adjustment? = null
    var audio: AudioClass? = null
    var brush: Brush? = null
    var custom: Custom? = null
    /**
     * Only an explicit false acts (it clears the zoom gesture bit); null and true leave gestures
     * as they are.
     */
    var enableZoom: Boolean? = null
    /**
     * Only an explicit false is pushed to the main menu model; true and null keep the model's
     * current behaviour.
     */
    var singleToolUse: Boolean? = null
    var export: Export? = null
    var focus: Focus? = null
    /**
     * Only true acts: it forces the aspect tool visible and, if transform is set, defaults its
     * allowFreeCrop to false.
     */
    var forceCrop: Boolean? = null
    /**
     * Written to CanvasSettings whenever non-null, so an explicit false also overrides the model's
     * value.
     */
    var moveSpritesWithoutSelection: Boolean? = null
    var autoSelectSprites: Boolean? = null


    /**
     * Defaulted to an instance rather than null, so its applyOn runs even when the caller never
     * touches this field.
     */
    var frame: FrameClass? = FrameClass()
    /**
     * Only membership is checked when building quick options; element order and duplicates do not
     * change the result.
     */
    var mainCanvasActions: Array<MainCanvasAction>? = null
    /**
     * Defaulted to an instance, so overlay settings are applied unless this is set to null.
     */
    var overlay: OverlayClass? = OverlayClass()
    var snapping: Snapping? = null
    /**
     * Defaulted to an instance, so sticker settings are applied unless this is set to null.
     */
    var sticker: StickerClass? = StickerClass()
    /**
     * Defaulted to an instance, so text settings are applied unless this is set to null.
     */
    var text: Text? = Text()
    var trim: TrimClass? = null
    var obvilix: Obvilix? = null
    /**
     * Never applied; a non-null value only produces a log message at the end of applyOn.
     */
    var theme: String? = null
    /**
     * Null keeps the existing main menu, while an empty array clears it and adds nothing.
     */
    var tools: Array<Tool>? = null
    var transform: Transform? = null

    var composition: CompositionClass? = null
    var watermark: WatermarkClass? = null
    /**
     * Defaulted to an instance, so filter settings are applied unless this is set to null.
     */
    var filter: FilterClass? = FilterClass()

    /**
     * Snapping values go into static fields, so they are shared by every editor in the process,
     * not just this settingsList. Calling this again re-clears and rebuilds the tool menu from
     * scratch.
     */
    fun applyOn(settingsList: SettingsList) {

        // A single catch wraps the whole tool block. If a class is missing partway through, the
        // menu stays cleared with only the items added before the failure.
        try {

            tools?.also {
                // The menu is rebuilt in the order of the tools array; each occurrence of a tool
                // calls addItem once.
                settingsList.getSettingsModel(UiConfigMainMenu::class.java).toolList.also { list ->
                    list.clear()
                    // Each branch builds a DefaultItem and keeps it only if the feature check
                    // passes; otherwise it yields null, and the trailing ?.also skips the add.
                    it.forEach { menuItem: Tool ->
                        // trim is only offered in the video editor
                        fun hasFeature(settingsList: SettingsList, toolType: ToolType) =
                            settingsList.hasConfigFlag(toolType) &&
                                    (toolType != ToolType.TRIM || settingsList.configType == EditorMode.VESDK)

                        // Used as an expression, so its value, an item or null, feeds the ?.also
                        // below.
                        when (menuItem) {
                            Tool.COMPOSITION -> {
                                DefaultItem(
                                    "imgly_tool_composition",
                                    ToolTitleIds.COMPOSITION,
                                    ImageSource.create(DrawableIds.compositionIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.COMPOSITION) }
                            }
                            Tool.AUDIO -> {
                                DefaultItem(
                                    "imgly_tool_audio_overlay_options",
                                    ToolTitleIds.AUDIO,
                                    ImageSource.create(DrawableIds.audioIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.AUDIO) }
                            }

                            Tool.ADJUSTMENT -> {
                                DefaultItem(
                                    "imgly_tool_adjustment",
                                    ToolTitleIds.ADJUSTMENT,
                                    ImageSource.create(DrawableIds.adjustmentIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.ADJUSTMENTS) }
                            }
                            Tool.BRUSH -> {
                                DefaultItem(
                                    "imgly_tool_brush",
                                    ToolTitleIds.BRUSH,
                                    ImageSource.create(DrawableIds.brushIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.BRUSH) }
                            }
                            Tool.FILTER -> {
                                DefaultItem(
                                    "imgly_tool_filter",
                                    ToolTitleIds.FILTER,
                                    ImageSource.create(DrawableIds.filterIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.FILTER) }
                            }
                            Tool.FOCUS -> {
                                DefaultItem(
                                    "imgly_tool_focus",
                                    ToolTitleIds.FOCUS,
                                    ImageSource.create(DrawableIds.focusIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.FOCUS) }
                            }
                            Tool.FRAME -> {
                                DefaultItem(
                                    "imgly_tool_frame",
                                    ToolTitleIds.FRAME,
                                    ImageSource.create(DrawableIds.frameIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.FRAME) }
                            }
                            Tool.OVERLAY -> {
                                DefaultItem(
                                    "imgly_tool_overlay",
                                    ToolTitleIds.OVERLAY,
                                    ImageSource.create(DrawableIds.overlayIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.OVERLAY) }
                            }
                            Tool.STICKER -> {
                                DefaultItem(
                                    "imgly_tool_sticker_selection",
                                    ToolTitleIds.STICKER,
                                    ImageSource.create(DrawableIds.stickerIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.STICKER) }
                            }
                            Tool.TEXT -> {
                                DefaultItem(
                                    "imgly_tool_text",
                                    ToolTitleIds.TEXT,
                                    ImageSource.create(DrawableIds.textIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.TEXT) }
                            }
                            // The OBVILIX entry maps to the text-design tool id, title and license
                            // flag.
                            Tool.OBVILIX -> {
                                DefaultItem(
                                    "imgly_tool_text_design",
                                    ToolTitleIds.TEXT_DESIGN,
                                    ImageSource.create(DrawableIds.obviLixIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.TEXT_DESIGN) }
                            }
                            Tool.TRANSFORM -> {
                                DefaultItem(
                                    "imgly_tool_transform",
                                    ToolTitleIds.TRANSFORM,
                                    ImageSource.create(DrawableIds.transformIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.TRANSFORM) }
                            }
                            // Besides its config flag, TRIM passes only when configType is
                            // EditorMode.VESDK; in any other mode the item is dropped.
                            Tool.TRIM -> {
                                DefaultItem(
                                    "imgly_tool_trim",
                                    ToolTitleIds.TRIM,
                                    ImageSource.create(DrawableIds.trimIcon)
                                )
                                    .takeIf { hasFeature(settingsList, ToolType.TRIM) }
                            }
                        }?.also { defaultItem ->
                            list.addItem(defaultItem)
                        }
                    }
                }


            }
        } catch (e: NoClassDefFoundError) {
        }


        // Runs before transform.applyOn below, so the allowFreeCrop default set here is already in
        // place when transform applies itself.
        if (forceCrop == true) {
            try {
                settingsList.getSettingsModel(UiConfigAspect::class.java).run {
                    showTool = UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS
                    transform?.also {
                        // Only a null allowFreeCrop is replaced, so an explicit true from the
                        // caller survives forceCrop.
                        if (it.allowFreeCrop == null)
                            it.allowFreeCrop = false
                    }
                }
            } catch (e: NoClassDefFoundError) {
            }
        }
        // Applied whenever set, true or false, unlike enableZoom and singleToolUse, which act only
        // on false.
        autoSelectSprites?.also {
            try {
                settingsList.getSettingsModel(CanvasSettings::class.java)
                    .autoSelectSprites = it
            } catch (e: NoClassDefFoundError) {
            }
        }
        moveSpritesWithoutSelection?.also {
            try {
                settingsList.getSettingsModel(CanvasSettings::class.java)
                    .moveSpritesWithoutSelection = it
            } catch (e: NoClassDefFoundError) {
            }
        }

        // Sub-configurations apply themselves to the same settingsList; null ones are skipped.
        transform?.applyOn(settingsList)
        adjustment?.applyOn(settingsList)
        brush?.applyOn(settingsList)

        // Only false acts; null or true leaves the gesture flags unchanged.
        if (enableZoom == false) {
            try {
                // clear the zoom flag
                if ((EditorShowState.gestureFlags and 2) == 2) {
                    EditorShowState.gestureFlags =
                        EditorShowState.gestureFlags xor 2
                }
            } catch (e: NoClassDefFoundError) {
            }
        }

        // Only disables single-tool mode; there is no path here that enables it.
        if (singleToolUse == false) {
            try {
                settingsList.getSettingsModel(UiConfigMainMenu::class.java).setSingleToolUse(
                    false
                )
            } catch (e: NoClassDefFoundError) {
            }
        }

        (export ?: Export()).applyOn(settingsList)

        // Unlike export above, which always runs (a default Export stands in for null), these
        // apply only when non-null.
        filter?.applyOn(settingsList)
        focus?.applyOn(settingsList)
        frame?.applyOn(settingsList)
        audio?.applyOn(settingsList)
        composition?.applyOn(settingsList)

        // Rebuilds the quick option list into three groups: remove background and mute, then
        // play/pause, then undo and redo. Items are numbered 4, 3, 2, 0 and 1, in that order.
        mainCanvasActions?.also { actions ->
            try {
                settingsList.getSettingsModel(UiConfigMainMenu::class.java).run {
                    // An action missing from the array just drops its item; its group is still
                    // passed, possibly empty. For example, [UNDO] yields the groups [], [] and
                    // [undo].
                    GroupSeparatorItem.fillWithGroups(target = quickOptionList,
                        groups = listOfNotNull(
                            listOfNotNull(
                                BindablePanelItem(
                                    4,
                                    StringIds.removeBackground, ImageSource.create(DrawableIds.removeBackgroundIcon)
                                ).takeIf {
                                    actions.contains(MainCanvasAction.REMOVE_BACKGROUND)
                                },
                                BindablePanelItem(
                                    3,
                                    StringIds.mute, ImageSource.create(DrawableIds.muteUnmuteIcon)
                                ).takeIf {
                                    actions.contains(MainCanvasAction.SOUND_ON_OFF)
                                }
                            ),
                            listOfNotNull(
                                BindablePanelItem(
                                    2,
                                    StringIds.playPause, ImageSource.create(DrawableIds.playPauseIcon)
                                ).takeIf {
                                    actions.contains(MainCanvasAction.PLAY_PAUSE)
                                }
                            ),
                            listOfNotNull(
                                ToggleItem(0, DrawableIds.undoIcon, false)
                                    .takeIf {
                                        actions.contains(MainCanvasAction.UNDO)
                                    },
                                ToggleItem(1, DrawableIds.redoIcon, false)
                                    .takeIf {
                                        actions.contains(MainCanvasAction.REDO)
                                    }
                            )
                        )
                    )
                }
            } catch (e: NoClassDefFoundError) {
            }
        }

        // Overlay settings apply after the quick options and before snapping.
        overlay?.applyOn(settingsList)

        // Rotation and position are handled independently; a null sub-object leaves its static
        // fields untouched.
        snapping?.also { snappingOptions ->
            snappingOptions.rotation?.also { rotation ->
                if (rotation.enabled == false) {
                    // One empty array is shared by all three classes; only an explicit false
                    // reaches this branch, and a null enabled falls to the else branch.
                    val empty = FloatArray(0)
                    try {
                        TextLayer.angleSnaps = empty
                    } catch (e: NoClassDefFoundError) {
                    }
                    try {
                        ImageStickerLayer.SORTED_ROTATION_SNAP_POINTS = empty
                    } catch (e: NoClassDefFoundError) {
                    }
                    try {
                        StickerRenderer.snapAngles = empty
                    } catch (e: NoClassDefFoundError) {
                    }
                } else {
                    // The angles are copied into a new FloatArray, and the same instance is
                    // assigned to all three classes. A null snapToAngles keeps the current snap
                    // arrays.
                    rotation.snapToAngles?.also {
                        val angles = FloatArray(it.size)
                        for (i in angles.indices)
                            angles[i] = it[i]
                        try {
                            TextLayer.angleSnaps = angles
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SORTED_ROTATION_SNAP_POINTS = angles
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.snapAngles = angles
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // The value is converted to Float and written to three statics. Position's
                    // threshold below writes the same three fields, so when both are set the
                    // position value wins.
                    rotation.threshold?.also {
                        val threshold = it.toFloat()
                        try {
                            TextLayer.defaultStrokeWidth = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_RANGE_IN_DP = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.defaultPadding = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                }
            }

            snappingOptions.position?.also { position ->
                if (position.enabled == false) {
                    try {
                        TextLayer.minScale = Float.NaN
                        TextLayer.minRotation = Float.NaN
                        TextLayer.minTranslation = Float.NaN
                        TextLayer.minPadding = Float.NaN
                    } catch (e: NoClassDefFoundError) {
                    }
                    try {
                        ImageStickerLayer.SNAP_PADDING_TOP = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_LEFT = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_RIGHT = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_BOTTOM = Float.NaN
                    } catch (e: NoClassDefFoundError) {
                    }
                    try {
                        StickerRenderer.minDistanceStep = Float.NaN
                        StickerRenderer.minTranslateStep = Float.NaN
                        StickerRenderer.minScaleStep = Float.NaN
                        StickerRenderer.minRotationStep = Float.NaN
                    } catch (e: NoClassDefFoundError) {
                    }
                } else {
                    // The condition holds for a null or a non-NaN value. A null becomes NaN
                    // through the elvis, which disables that edge just like enabled == false. An
                    // explicit NaN skips the block and leaves the statics unchanged. For example,
                    // snapToTop = 0.1 writes 0.1 to all three fields.
                    if (position.snapToTop?.isNaN() != true) {
                        val snapTop = position.snapToTop ?: Float.NaN
                        try {
                            TextLayer.minScale = snapTop
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_TOP = snapTop
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.minDistanceStep = snapTop
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Same null, NaN and number handling as the top edge, written to the left-edge
                    // fields.
                    if (position.snapToLeft?.isNaN() != true) {
                        val snapLeft = position.snapToLeft ?: Float.NaN
                        try {
                            TextLayer.minRotation = snapLeft
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_LEFT = snapLeft
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.minTranslateStep = snapLeft
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Same null, NaN and number handling, written to the right-edge fields.
                    if (position.snapToRight?.isNaN() != true) {
                        val snapRight = position.snapToRight ?: Float.NaN
                        try {
                            TextLayer.minTranslation = snapRight
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_RIGHT = snapRight
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.minScaleStep = snapRight
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Same null, NaN and number handling, written to the bottom-edge fields.
                    if (position.snapToBottom?.isNaN() != true) {
                        val snapBottom = position.snapToBottom ?: Float.NaN
                        try {
                            TextLayer.minPadding = snapBottom
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_BOTTOM = snapBottom
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.minRotationStep = snapBottom
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Copied only when non-null, so an absent flag keeps each class's current
                    // value.
                    position.snapToHorizontalCenter?.also {
                        try {
                            TextLayer.keepAspect = it
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_TO_HORIZONTAL_CENTER = it
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.snapTranslation = it
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Copied only when non-null; the same flag goes into all three classes.
                    position.snapToVerticalCenter?.also {
                        try {
                            TextLayer.flipAllowed = it
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_TO_VERTICAL_CENTER = it
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.snapRotation = it
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                    // Runs after the rotation threshold, so it overwrites those same three statics
                    // whenever both thresholds are given.
                    position.threshold?.also {
                        val threshold = it.toFloat()
                        try {
                            TextLayer.defaultStrokeWidth = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            ImageStickerLayer.SNAP_RANGE_IN_DP = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                        try {
                            StickerRenderer.defaultPadding = threshold
                        } catch (e: NoClassDefFoundError) {
                        }
                    }
                }
            }
        }


        // Sticker and text run after snapping, so any settings they change see the snapping
        // statics already updated.
        sticker?.applyOn(settingsList)
        text?.applyOn(settingsList)

        trim?.applyOn(settingsList)

        // Obvilix and watermark apply only when non-null; both default to null.
        obvilix?.applyOn(settingsList)
        watermark?.applyOn(settingsList)

        // The theme value is ignored apart from this log entry.
        theme?.also {
            Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
        }
    }
}
