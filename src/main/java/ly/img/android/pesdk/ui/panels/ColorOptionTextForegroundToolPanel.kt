package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import java.util.ArrayList

import app.events.StateHandler

import ly.img.android.pesdk.ui.panels.item.ColorItem2

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    override val colorList: ArrayList<ColorItem2>
        get() = textConfig.foregroundColorList()

    /**
     * Reads 0 when no text layer is selected. The setter always stores the colour in uiStateText,
     * and it notifies only an existing layer.
     */
    override var color: Int
        get() = this.currentTextLayerSettings?.stickerConfig2?.foregroundColor ?: 0
        set(value) {
            uiStateText.foregroundColor = value
            // The local copy lets the null check smart-cast the property.
            val currentTextLayerSettings = currentTextLayerSettings
            if (currentTextLayerSettings != null) {
                currentTextLayerSettings.stickerConfig2.foregroundColor = value
                currentTextLayerSettings.notifyConfigChanged()
            }
        }
}
