package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatToggleButton

/** Opens (checked) and closes the camera's filter panel. */
class ExpandToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatToggleButton(context, attrs)
