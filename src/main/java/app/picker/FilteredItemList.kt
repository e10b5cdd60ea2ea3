/*
 * Source-list callbacks drive incremental updates. Additions go through insertItemSorted, changes
 * re-check the filter for one item, and a whole-list change runs syncWithFilter. insertItemSorted
 * places a new item right after the nearest earlier source item already held here, so order comes
 * from the source without any sorting. removeMissingItems drops held entries that the source no
 * longer contains.
 */
package app.picker

import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Mirrors the source list and keeps only the items the filter accepts, or all items when the
 * filter is null. Kept items stay in source order. It listens to the source through addListener.
 */
class FilteredItemList : DataSourceIdItemList(), DataSourceArrayList.Listener {
    private var items = DataSourceArrayList<Any?>()
    private var filter: ItemFilter? = null

    override fun onItemRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {

    }

    override fun onItemReplaced(data: List<*>, index: Int) {

    }

    override fun onItemRangeAdded(data: List<*>, positionStart: Int, positionEnd: Int) {
        for (i in positionStart until positionEnd) onItemAdded(data, i)
    }

    override fun onItemChanged(data: List<*>, index: Int) {
        // Stale entries are dropped first, so insertItemSorted cannot use an item that has left
        // the source as its anchor.
        removeMissingItems()
        // index refers to the source list. The cast throws ClassCastException for a source element
        // that is not an IdentifiedItem.
        val item = items[index] as IdentifiedItem

        val filter = filter
        val contains = contains(item)
        if ((filter == null || filter.accept(item))) {
            if (!contains) insertItemSorted(index)
        } else {
            if (contains) remove(item)
        }
    }

    override fun onListChanged(data: List<*>) {
        syncWithFilter()
    }

    fun syncWithFilter() {
        val filter = filter

        val size = items.size
        // The loop walks in source order, so each insert finds earlier accepted items as anchors.
        // Example: source [A,B,C], this list [C], and the filter now accepts A and B. At i=0, A
        // has no held predecessor and goes to 0, giving [A,C]. At i=1, B finds A at 0 and goes to
        // 1, giving [A,B,C].
        for (i in 0 until size) {
            val item = items[i] as IdentifiedItem
            val contains = contains(item)
            if (filter == null || filter.accept(item)) {
                if (!contains) {
                    insertItemSorted(i)
                }
            } else {
                if (contains) {
                    remove(item)
                }
            }
        }
        removeMissingItems()
    }

    override fun onItemAdded(data: List<*>, index: Int) {
        val item = items[index] as IdentifiedItem

        val filter = filter
        if (filter == null || filter.accept(item)) {
            insertItemSorted(index)
        } else {
            remove(item)
        }
    }

    override fun onItemRangeRemoved(data: List<*>, index: Int, endIndex: Int) {
        for (i in index..endIndex) {
            remove(items[i])
        }
    }

    override fun onItemRemoved(data: List<*>, index: Int) {
        remove(items[index])
    }

    fun setFilter(filter: ItemFilter?) {
        this.filter = filter
        syncWithFilter()
    }

    fun setItemList(itemList: DataSourceArrayList<Any?>) {
        // The identity check stops the same list from being registered twice. Items already in the
        // new list are not mirrored until syncWithFilter runs, through setFilter or onListChanged.
        if (items !== itemList) {
            items.removeListener(this)
            items = itemList
            items.addListener(this)
        }
    }

    fun insertItemSorted(index: Int) {
        val newItem = items[index] as IdentifiedItem
        for (newIndex in (index - 1) downTo 0) {
            val item = items[newIndex]
            val currentIndex = indexOf(item)
            if (currentIndex > -1) {
                add(currentIndex + 1, newItem)
                return
            }
        }
        add(0, newItem)
    }

    fun removeMissingItems() {
        val size = size
        var i = 0
        // The size is taken once; indices that run out of range after removals are skipped.
        while (i < size) {
            try {
                if (!items.contains(get(i))) {
                    // Stepping i back after removeAt makes the element that shifted into position
                    // i get checked next.
                    removeAt(i)
                    i -= 1
                }
            } catch (ignore: Exception) {
            }
            i += 1
        }
    }


    interface ItemFilter {
        fun accept(item: Any?): Boolean
    }
}
