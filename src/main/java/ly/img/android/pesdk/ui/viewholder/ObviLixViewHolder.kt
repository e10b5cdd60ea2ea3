package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/**
 * Binds a text design entry: its thumbnail over its name.
 */
@Keep
class ObviLixViewHolder(view: View) : DefaultViewHolder(view)
