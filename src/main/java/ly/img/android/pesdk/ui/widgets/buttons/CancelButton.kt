package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import ly.img.android.R

/** Closes the editor on the main menu; inside a tool it reverts and leaves the tool. */
class CancelButton(context: Context, attrs: AttributeSet? = null) : MenuButton(context, attrs) {
    override val rootText = R.string.imgly_button_close
    override val toolText = R.string.imgly_button_cancel

    override fun onRootClick() = menuState.closeClicked()

    override fun onToolClick() = menuState.cancelClicked()
}
