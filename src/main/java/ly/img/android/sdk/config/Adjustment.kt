package ly.img.android.sdk.config

import app.events.SettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.d_2
import resources.DrawableIds
import adjustment.ToolIcon
import adjustment.ToolId

/**
 * Applies this config to the adjustment tool list of the given SettingsList. Null fields leave the
 * matching defaults in place.
 */
class Adjustment {
  var items: Array<AdjustmentTool>? = null
  var showResetButton: Boolean? = null
  fun applyOn(settingsList: SettingsList) {
    try {
      val tools = settingsList.getSettingsModel(UiConfigAdjustment::class.java).U()
      val items = this.items
      if (items != null) {
        // Clearing first leaves only the reset entry (if shown) and the configured tools, in the
        // order of items. A tool listed twice is added twice.
        tools.clear()
        // Null counts as true, so the reset entry stays unless it is set to false.
        if (showResetButton ?: true) {
          tools.add(d_2(14, ToolId.reset,
              ImageSource.create(DrawableIds.reset)))
        }
        items.forEach {
          tools.add(when (it) {
            AdjustmentTool.BLACKS ->
            d_2(12, ToolId.blacks, ImageSource.create(ToolIcon.blacks))
            AdjustmentTool.BRIGHTNESS ->
            d_2(7, ToolId.brightness, ImageSource.create(ToolIcon.brightness))
            AdjustmentTool.CLARITY ->
            d_2(4, ToolId.clarity, ImageSource.create(ToolIcon.clarity))
            AdjustmentTool.CONTRAST ->
            d_2(5, ToolId.contrast, ImageSource.create(ToolIcon.contrast))
            AdjustmentTool.EXPOSURE ->
            d_2(10, ToolId.exposure, ImageSource.create(ToolIcon.exposure))
            AdjustmentTool.GAMMA ->
            d_2(3, ToolId.gamma, ImageSource.create(ToolIcon.gamma))
            AdjustmentTool.HIGHLIGHTS ->
            d_2(9, ToolId.highlights, ImageSource.create(ToolIcon.highlights))
            AdjustmentTool.SATURATION ->
            d_2(6, ToolId.saturation, ImageSource.create(ToolIcon.saturation))
            AdjustmentTool.SHADOWS ->
            d_2(11, ToolId.shadows, ImageSource.create(ToolIcon.shadows))
            AdjustmentTool.SHARPNESS ->
            d_2(15, ToolId.sharpness, ImageSource.create(ToolIcon.sharpness))
            AdjustmentTool.TEMPERATURE ->
            d_2(8, ToolId.temperature, ImageSource.create(ToolIcon.temperature))
            AdjustmentTool.WHITES ->
            d_2(13, ToolId.whites, ImageSource.create(ToolIcon.whites))
          })
        }
      } else if (showResetButton == false) {
        // Drop the reset option (id 14) from the default list
        tools.removeAll { it.d() == 14 }
      }
    } catch (e: NoClassDefFoundError) { /* noop */
    }
  }
}
