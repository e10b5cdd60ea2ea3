package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * A delay timer on the main thread: [schedule] (re)starts it, and when the delay runs out without
 * another [schedule] the listener gets [State.TIMEOUT]. The view argument is not used by the timer.
 */
class PreviewPopup(@Suppress("UNUSED_PARAMETER") anchor: View?) {
    enum class State { TIMEOUT }

    fun interface PopupListener {
        fun onStateChanged(state: Enum<*>)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: PopupListener? = null
    private val timeout = Runnable { listener?.onStateChanged(State.TIMEOUT) }

    fun setListener(listener: PopupListener?): PreviewPopup {
        this.listener = listener
        return this
    }

    fun schedule(delayInMs: Long) {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, delayInMs)
    }
}
