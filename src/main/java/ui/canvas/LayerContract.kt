package ui.canvas

import android.graphics.Canvas

/** A layer as the stage sees it: whether it draws UI over the preview, and that drawing. */
interface LayerContract {
    var willDrawUi: Boolean

    fun onDrawUI(canvas: Canvas)
}
