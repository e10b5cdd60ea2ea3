package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/**
 * Binds an overlay entry: its thumbnail over its name.
 */
@Keep
class OverlayViewHolder(view: View) : DefaultViewHolder(view) {
    companion object {
        /** Whether the "None" entry shows the photo as its preview (with its own layout). */
        @JvmField
        var SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false
    }
}
