package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper

/**
 * The layout inflater of the editor's views.
 */
object ActivityUtils {

    /**
     * The context's inflater. With a style attribute that the theme sets, the views are inflated
     * with the style it names.
     */
    @JvmStatic
    @JvmOverloads
    fun getInflater(context: Context, defStyleAttr: Int = 0): LayoutInflater {
        val inflater = LayoutInflater.from(context)
        if (defStyleAttr == 0) return inflater
        val value = TypedValue()
        return if (context.theme.resolveAttribute(defStyleAttr, value, true) && value.resourceId != 0) {
            inflater.cloneInContext(ContextThemeWrapper(context, value.resourceId))
        } else {
            inflater
        }
    }
}
