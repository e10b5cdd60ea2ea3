package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.Keep
import app.events.StateHandler
import app.license.AppContextProvider
import assets.Font
import assets.TextStyle
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds
import text.TextDrawer

/**
 * The text entry ("imgly_tool_text"): edits the text of the selected text layer, or, with none
 * selected, the text of a new one. Accepting saves it: a new text layer in the first font of the
 * font list and the colours and alignment of [UiStateText] is added and selected; an edited layer
 * takes the new text; a blank text adds nothing and removes an edited layer.
 */
open class TextToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getSettings(UiConfigText::class.java)
    private val uiStateText = stateHandler.getStateModel(UiStateText::class.java)
    private var textLayerSettings: TextLayerSettings? = null
    private var textInput: EditText? = null

    override fun getLayoutResource(): Int = ItemLayouts.textToolPanel

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        textLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings
        val input = panelView.findViewById<EditText>(ListViewIds.textInput)!!
        input.filters = arrayOf(TextDrawer.createInputFilter())
        input.setText(textLayerSettings?.stickerConfig?.text ?: uiStateText.getText())
        input.setSelection(input.text.length)
        textInput = input
    }

    override fun onBeforeDetach(panelView: View, forced: Boolean): Int {
        setKeyboardVisible(false)
        if (!forced) {
            textInput?.let { saveText(it.text.toString().trim()) }
        }
        return super.onBeforeDetach(panelView, forced)
    }

    override fun onDetached() {
        textInput = null
        textLayerSettings = null
    }

    /** Saves [text] into the edited layer, or into a new one; see the class comment. */
    open fun saveText(text: String) {
        val layer = textLayerSettings
        when {
            text.isEmpty() -> layer?.let { layerListSettings.removeLayer(it) }
            layer != null -> {
                layer.stickerConfig.text = text
                layer.notifyConfigChanged()
                layerListSettings.setSelectedLayer(layer)
            }
            else -> {
                uiStateText.setText(text)
                val font = uiConfigText.fontList.firstOrNull()?.let {
                    stateHandler.getSettings(AssetConfig::class.java).findAssetOfType(Font::class.java, it.identifier)
                } ?: Font.SYSTEM_FONT
                val style = TextStyle(text, uiStateText.getAlignment(), font, uiStateText.getColor(), uiStateText.getBackgroundColor())
                layerListSettings.addAndSelectLayer(TextLayerSettings(style))
            }
        }
    }

    private fun setKeyboardVisible(visible: Boolean) {
        val input = textInput ?: return
        val imm = AppContextProvider.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (visible) {
            input.requestFocus()
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }

    override fun createShowAnimator(panelView: View): Animator = slideAnimator(panelView, true).apply {
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = setKeyboardVisible(true)
        })
    }

    override fun createExitAnimator(panelView: View): Animator = slideAnimator(panelView, false)

    companion object {
        /** The text panels slide up and fade in when shown, and slide down and fade out when leaving. */
        @JvmStatic
        fun slideAnimator(panelView: View, show: Boolean): Animator = AnimatorSet().apply {
            val height = panelView.height.toFloat()
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", if (show) 0f else 1f, if (show) 1f else 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", if (show) height else 0f, if (show) 0f else height)
            )
            addListener(ViewAnimatorListener(panelView))
            duration = 300
        }
    }
}
