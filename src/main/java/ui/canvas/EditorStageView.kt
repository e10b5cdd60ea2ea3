package ui.canvas

import android.content.Context
import android.util.AttributeSet

/** The editor's stage: the stage view that the editor layout holds. */
class EditorStageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StageView(context, attrs, defStyleAttr)
