/*
 * Provides the text background color to the shared color option panel. The choices come from the
 * text config's background list, and the value reads as 0 when no text layer is selected.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import java.util.ArrayList

import app.events.StateHandler

import ly.img.android.pesdk.ui.panels.item.ColorItem2

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    companion object {
        const val TOOL_ID = "imgly_tool_text_background_color"
    }

    override val colorList: ArrayList<ColorItem2>
        get() = textConfig.backgroundColorList

    override var color: Int
        get() = this.currentTextLayerSettings?.stickerConfig?.backgroundColor ?: 0
        set(value) {
            // The UI text state is always set. Only an existing selected layer gets the new color
            // and a change notification.
            uiStateText.setBackgroundColor(value)
            val currentTextLayerSettings = currentTextLayerSettings
            if (currentTextLayerSettings != null) {
                currentTextLayerSettings.stickerConfig.backgroundColor = value
                currentTextLayerSettings.notifyConfigChanged()
            }
        }
}
