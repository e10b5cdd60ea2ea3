package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep

/**
 * Binds a crop mask entry: the mask's shape (a CropMaskView in the layout) over its name.
 */
@Keep
class CropMaskViewHolder(view: View) : DefaultViewHolder(view)
