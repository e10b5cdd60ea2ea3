/*
 * Shows a popup with a title and body, inflated from a layout, inside a given root view, and fades
 * it in over 300 ms. show does nothing while the popup is already attached. dismiss detaches it
 * and clears the parent so it can be shown again. The close and ok buttons share one handler,
 * which reports true to the listener and then dismisses.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import res.ViewIds
import res.ItemLayouts
import res.ListViewIds

class TooltipPopup(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

  /**
   * Both buttons report true, so the listener cannot tell close from ok.
   */
  private val dismissClickListener: View.OnClickListener = View.OnClickListener {

    listener?.onAction(true)
    dismiss()
  }
  private var parent: ViewGroup? = null

  init {
    View.inflate(context, ItemLayouts.tooltipPopup, this).apply {
      findViewById<View>(ListViewIds.closeButton)?.setOnClickListener(dismissClickListener)
      findViewById<View>(ListViewIds.okButton)?.setOnClickListener(dismissClickListener)
    }
  }

  var listener: ActionListener? = null

  fun dismiss() {
    parent?.removeView(this)
    parent = null
  }

  /**
   * Replaces any earlier listener and returns this so calls can be chained.
   */
  fun setListener(listener: (Boolean) -> Unit): TooltipPopup {
    this.listener = CallbackListenerAdapter(listener)
    return this
  }

  fun show(title: String, content: String, rootView: View) {
    if (this.parent == null) {
      // The cast throws if rootView is not a ViewGroup.
      rootView as ViewGroup
      findViewById<TextView>(ListViewIds.titleText)?.text = title
      findViewById<TextView>(ListViewIds.contentText)?.text = content

      id = ViewIds.tooltipPopup
      rootView.addView(this)
      this.parent = rootView

      // Starts fully transparent so the animator below fades from 0 to 1.
      alpha = 0.0f

      AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(this@TooltipPopup, "alpha", alpha, 1.0f)
        )
        duration = 300
        start()
      }
    }
  }

  interface ActionListener {
    fun onAction(action: Boolean)
  }

  class CallbackListenerAdapter(private val callback: (Boolean) -> Unit) : ActionListener {
    override fun onAction(action: Boolean) {
      callback(action)
    }
  }

}
