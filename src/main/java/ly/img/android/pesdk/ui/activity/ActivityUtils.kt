package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.view.LayoutInflater

object ActivityUtils {
    /** The inflater for a widget's own views, themed by the context it lives in. */
    @JvmStatic
    fun getInflater(context: Context, defStyle: Int): LayoutInflater = LayoutInflater.from(context)
}
