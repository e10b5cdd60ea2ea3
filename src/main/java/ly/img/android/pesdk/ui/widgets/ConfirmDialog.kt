package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import res.ItemLayouts
import res.ListViewIds
import res.ViewIds

/**
 * A question laid over the editor. The listener is told true for the confirm button and false for
 * cancel; the dialog then goes.
 */
class ConfirmDialog(context: Context) : FrameLayout(context) {

    private var listener: ((Boolean) -> Unit)? = null

    init {
        View.inflate(context, ItemLayouts.confirmDialog, this)
        id = ViewIds.confirmDialog
        view<View>(ListViewIds.okButton).setOnClickListener { answer(true) }
        view<View>(ListViewIds.cancelButton).setOnClickListener { answer(false) }
    }

    fun setListener(listener: (Boolean) -> Unit): ConfirmDialog {
        this.listener = listener
        return this
    }

    /**
     * Adds the dialog on top of the root view. A null title or button text keeps the layout's.
     */
    @JvmOverloads
    fun show(rootView: View, title: String?, message: String, confirmText: String? = null, cancelText: String? = null): ConfirmDialog {
        view<TextView>(ListViewIds.titleText).apply {
            text = title
            visibility = if (title == null) View.GONE else View.VISIBLE
        }
        view<TextView>(ListViewIds.contentText).text = message
        confirmText?.let { view<TextView>(ListViewIds.okButton).text = it }
        cancelText?.let { view<TextView>(ListViewIds.cancelButton).text = it }
        (rootView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return this
    }

    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    private fun answer(confirmed: Boolean) {
        dismiss()
        listener?.invoke(confirmed)
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {
        /**
         * Cancels the dialog shown last on the root view, as the cancel button does.
         *
         * @return true if there was one.
         */
        @JvmStatic
        fun dismissTopmost(rootView: View): Boolean {
            val root = rootView as? ViewGroup ?: return false
            for (i in root.childCount - 1 downTo 0) {
                val child = root.getChildAt(i)
                if (child is ConfirmDialog) {
                    child.answer(false)
                    return true
                }
            }
            return false
        }
    }
}
