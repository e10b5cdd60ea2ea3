/*
 * Foreground counterpart of the background panel: it offers the text config's text color list and
 * reads the selected layer's text color, or 0 without a layer. Writes go to the UI state first,
 * then to the layer with a notification.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import java.util.ArrayList

import app.events.StateHandler

import ly.img.android.pesdk.ui.panels.item.ColorItem2

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    override val colorList: ArrayList<ColorItem2>
        get() = textConfig.textColorList

    override var color: Int
        get() = this.currentTextLayerSettings?.stickerConfig?.textColor ?: 0
        set(value) {
            uiStateText.setColor(value)
            val currentTextLayerSettings = currentTextLayerSettings
            if (currentTextLayerSettings != null) {
                currentTextLayerSettings.stickerConfig.textColor = value
                currentTextLayerSettings.notifyConfigChanged()
            }
        }
}
