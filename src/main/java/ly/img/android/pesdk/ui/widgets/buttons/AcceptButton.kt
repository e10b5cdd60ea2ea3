package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.LoadState

/** Saves the edit on the main menu; inside a tool it applies the tool. */
class AcceptButton(context: Context, attrs: AttributeSet? = null) : MenuButton(context, attrs) {
    override val rootText = R.string.imgly_button_save
    override val toolText = R.string.imgly_button_apply

    override fun onRootClick() = menuState.saveClicked()

    override fun onToolClick() = menuState.acceptClicked()

    /** Saving needs a source that could be read. */
    fun onSourceInfo(loadState: LoadState) {
        isEnabled = loadState.sourceType != LoadState.SourceKind.BROKEN
    }
}
