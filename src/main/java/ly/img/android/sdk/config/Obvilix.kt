/*
 * Copies an optional Obvilix configuration into the UiConfigObviLix model taken from a
 * SettingsList. applyOn handles its three nullable fields independently. Canvas actions rebuild
 * the quick option list as three groups. Colors replace the color list, with an adjustable entry
 * in front. Items filter the existing list by identifier. A null field leaves its target as it
 * was.
 */
package ly.img.android.sdk.config

import model.ColorValue
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import res.ColorIds
import res.DrawableIds
import app.events.SettingsList

class Obvilix() {

    /**
     * Null keeps obviLixList unchanged; an empty array removes every entry, because retainAll then
     * finds no matching identifier.
     */
    var items: Array<ExistingItem>? = null
    var colors: Array<ColorPalette>? = null
    var canvasActions: Array<ObvilixCanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        // A NoClassDefFoundError stops the method at the failing step, and any earlier step stays
        // applied.
        try {
            val uiConfigObviLix = settingsList.getSettingsModel(UiConfigObviLix::class.java)
            // Each takeIf yields null when its action is absent, and filterNotNull drops it, so a
            // group can end up empty; for example, with only UNDO given the first two groups are
            // empty lists.
            this.canvasActions?.let { canvasActionArray ->
                val ITEMS = arrayOf(
                    ToolItem(5).takeIf { ObvilixCanvasAction.ADD in canvasActionArray },
                    ToolItem(2).takeIf { ObvilixCanvasAction.DELETE in canvasActionArray })
                val ITEMS1 = arrayOf(
                    ToggleOptionItem(0).takeIf { ObvilixCanvasAction.INVERT in canvasActionArray },
                    ToolItem(1).takeIf { ObvilixCanvasAction.BRINGTOFRONT in canvasActionArray })
                val ITEMS2 = arrayOf(
                    ToggleItem(3, DrawableIds.undoIcon, false).takeIf { ObvilixCanvasAction.UNDO in canvasActionArray },
                    ToggleItem(4, DrawableIds.redoIcon, false).takeIf { ObvilixCanvasAction.REDO in canvasActionArray })
                val ITEMS3 = listOf(
                    ITEMS.filterNotNull(),
                    ITEMS1.filterNotNull(),
                    ITEMS2.filterNotNull())
                // The leading id parameter keeps its default value.
                GroupSeparatorItem.fillWithGroups(target = uiConfigObviLix.quickOptionList, groups = ITEMS3)
            }

            this.colors?.let {
                uiConfigObviLix.colorArrayList.apply {
                    clear()
                    add(AdjustableColorItem(ColorIds.adjustColor))
                    // Palette entries are added in input order. An entry with a null color throws
                    // a RuntimeException that the catch below does not handle, and the already
                    // cleared list keeps only the entries added before it.
                    for (item in it) {
                        add(
                            ColorOptionItem(
                                item.name,
                                ColorValue(
                                    item.color?.value
                                        ?: throw RuntimeException(
                                            "ObviLix color value is not defined"
                                        )
                                )
                            )
                        )
                    }
                }
            }

            this.items?.let {
                uiConfigObviLix.obviLixList.apply {
                    // Entries are only kept or removed, never added or reordered; a null entry is
                    // kept only if some configured item has a null identifier.
                    retainAll { existingItem ->
                        it.any { oldItem ->
                            oldItem.identifier == existingItem?.identifier
                        }
                    }
                }
            }
        } catch (noClassDef: NoClassDefFoundError) {
            // Will be caught if a module is missing. Do nothing
        }
    }
}
