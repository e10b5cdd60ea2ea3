package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/**
 * Binds a blend mode entry: its name.
 */
@Keep
class BlendModeViewHolder(view: View) : DefaultViewHolder(view)
