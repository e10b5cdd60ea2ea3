// Stand-in (not project code) for the on-device segmentation model that finds a sticker's
// foreground for background removal. No such model can be had here, so every request answers
// "no mask": the layer then reports background removal as unsupported.
package segmentation

import android.graphics.Bitmap
import kotlin.concurrent.thread

class SegmentationHelper {
    private var callback: ((Bitmap, Boolean) -> Unit)? = null
    @Volatile
    private var busy = false

    /** [callback] gets the mask (or the input, when there is none) and whether a mask was found. */
    fun setCallback(callback: (result: Bitmap, hasMask: Boolean) -> Unit) {
        this.callback = callback
    }

    /** Segments the bitmap that [source] gives, on its own thread when [async]. */
    fun requestSegmentation(async: Boolean, source: () -> Bitmap) {
        busy = true
        val work = { callback?.invoke(source(), false) }
        if (async) thread(name = "Segmentation") { work() } else work()
    }

    /** Called by the callback when it has taken the result. */
    fun notifyFinished() {
        busy = false
    }
}
