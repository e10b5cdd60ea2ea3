/*
 * Rebuilds the editor's adjustment tool list from an optional configuration. When items is set,
 * the UiConfigAdjustment tools list is cleared and refilled in the given order, with a reset entry
 * first unless showResetButton is false. When items is null, the default list is kept, and only
 * the reset entry is removed if showResetButton is explicitly false. A NoClassDefFoundError, which
 * is raised when the adjustment UI classes are absent at runtime, is swallowed, so the call does
 * nothing.
 */
package ly.img.android.sdk.config

import app.events.SettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.RangeItem
import adjustment.ToolIcon
import adjustment.ToolId

class Adjustment {
  /**
   * Tools to show, in display order; null leaves the existing list as it is, and a tool listed
   * twice is added twice.
   */
  var items: Array<AdjustmentTool>? = null
  /**
   * Null counts as true when items is set, but as leave-unchanged when items is null.
   */
  var showResetButton: Boolean? = null
  fun applyOn(settingsList: SettingsList) {
    try {
      val tools = settingsList.getSettingsModel(UiConfigAdjustment::class.java).tools
      // Copied to a local so the null check smart-casts, which a mutable property would not allow.
      val items = this.items
      if (items != null) {
        tools.clear()
        // The reset entry goes before every configured tool.
        if (showResetButton ?: true) {
          tools.add(RangeItem(14, ToolId.reset,
              ImageSource.create(ToolIcon.reset)))
        }
        items.forEach {
          // Each constant maps to a RangeItem with a fixed option id, a ToolId and a matching
          // icon; for example, BRIGHTNESS becomes option id 3. The when is exhaustive, so a new
          // AdjustmentTool constant needs a branch here.
          tools.add(when (it) {
            AdjustmentTool.BLACKS ->
            RangeItem(17, ToolId.blacks, ImageSource.create(ToolIcon.blacks))
            AdjustmentTool.BRIGHTNESS ->
            RangeItem(3, ToolId.brightness, ImageSource.create(ToolIcon.brightness))
            AdjustmentTool.CLARITY ->
            RangeItem(11, ToolId.clarity, ImageSource.create(ToolIcon.clarity))
            AdjustmentTool.CONTRAST ->
            RangeItem(4, ToolId.contrast, ImageSource.create(ToolIcon.contrast))
            AdjustmentTool.EXPOSURE ->
            RangeItem(8, ToolId.exposure, ImageSource.create(ToolIcon.exposure))
            AdjustmentTool.GAMMA ->
            RangeItem(10, ToolId.gamma, ImageSource.create(ToolIcon.gamma))
            AdjustmentTool.HIGHLIGHTS ->
            RangeItem(7, ToolId.highlights, ImageSource.create(ToolIcon.highlights))
            AdjustmentTool.SATURATION ->
            RangeItem(5, ToolId.saturation, ImageSource.create(ToolIcon.saturation))
            AdjustmentTool.SHADOWS ->
            RangeItem(6, ToolId.shadows, ImageSource.create(ToolIcon.shadows))
            AdjustmentTool.SHARPNESS ->
            RangeItem(16, ToolId.sharpness, ImageSource.create(ToolIcon.sharpness))
            AdjustmentTool.TEMPERATURE ->
            RangeItem(9, ToolId.temperature, ImageSource.create(ToolIcon.temperature))
            AdjustmentTool.WHITES ->
            RangeItem(18, ToolId.whites, ImageSource.create(ToolIcon.whites))
          })
        }
      } else if (showResetButton == false) {
        // Drop the reset option (id 14) from the default list
        tools.removeAll { it.optionId == 14 }
      }
    } catch (e: NoClassDefFoundError) { /* noop */
    }
  }
}
