package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R

/** The gap between two groups of options in a list; it has no option id (-1) and can't be selected. */
class GroupSeparatorItem : IdOptionItem {
    constructor() : super(-1)
    constructor(parcel: Parcel) : super(parcel)

    override fun getLayout() = R.layout.imgly_list_item_separator

    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupSeparatorItem> {
            override fun createFromParcel(source: Parcel) = GroupSeparatorItem(source)
            override fun newArray(size: Int) = arrayOfNulls<GroupSeparatorItem>(size)
        }

        /**
         * Replaces the items of [target] by those of the groups in order, with a separator between
         * each two groups; an empty group still has its separators, so the groups keep their places.
         */
        @JvmStatic
        fun fillWithGroups(target: MutableList<*>, groups: List<List<Any?>>) {
            @Suppress("UNCHECKED_CAST")
            val list = target as MutableList<Any?>
            list.clear()
            groups.forEachIndexed { index, group ->
                if (index > 0) list.add(GroupSeparatorItem())
                list.addAll(group)
            }
        }
    }
}
