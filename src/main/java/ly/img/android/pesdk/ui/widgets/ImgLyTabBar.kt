/*
 * Inflates the tab-bar layout into this relative layout and keeps its inflater and tab list view.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import ly.img.android.pesdk.ui.activity.ActivityUtils
import res.R
import ui.state.StateRelativeLayout

open class ImgLyTabBar : StateRelativeLayout {

  private val inflater: LayoutInflater
  private val tabList: HorizontalListView
  /**
   * Reading this always returns null. Assigning it only calls reset, whose body is empty.
   */
  var tabContentHolder: NullContextView?
    get() = null
    set(holder) {
      reset()
    }

  fun reset() {}

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
      super(context, attrs, defStyle) {

    inflater = ActivityUtils.getInflater(context, defStyle).also { inflater ->
      inflater.inflate(R.layout.imgly_item_tab_bar, this)
    }

    // The !! throws if the inflated layout has no tabList view.
    tabList = findViewById<HorizontalListView>(R.id.tabList)!!
  }
}
