package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.events.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * A title-bar button whose word follows the open tool: one word on the main menu, another inside a
 * tool. It is registered with the editor's state while it is attached.
 */
abstract class MenuButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    protected val stateHandler: StateHandler = StateHandler.findInViewContext(context)
    protected val menuState: UiStateMenu get() = stateHandler[UiStateMenu::class.java]

    init {
        gravity = Gravity.CENTER
        setOnClickListener { if (menuState.isRoot) onRootClick() else onToolClick() }
    }

    protected abstract val rootText: Int
    protected abstract val toolText: Int
    protected abstract fun onRootClick()
    protected abstract fun onToolClick()

    /** Shows the word for the tool that is open now. */
    fun onToolChanged() {
        setText(if (menuState.isRoot) rootText else toolText)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onToolChanged()
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        stateHandler.unregister(this)
        super.onDetachedFromWindow()
    }
}
