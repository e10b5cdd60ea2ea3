package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/**
 * Binds a frame entry: its thumbnail over its name.
 */
@Keep
class FrameViewHolder(view: View) : DefaultViewHolder(view)
