/*
 * Mirrors a source DataSourceArrayList through its listener callbacks, keeping only the elements
 * the filter accepts. Additions are placed by insertItemSorted right after the nearest earlier
 * source element already held here. Changes re-check one element, and a whole-list change runs
 * syncWithFilter. removeMissingItems clears out held elements the source has lost. Every insert
 * and removal goes through this list's own add and remove.
 */
package app.picker

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A filtered view of another DataSourceArrayList that is itself one, so its own listeners see every insert and
 * removal made here. It keeps source order.
 */
class FilteredSelectionList : DataSourceArrayList<Any?>(),
    DataSourceArrayList.Listener {
    private var items = DataSourceArrayList<Any?>()
    private var filter: SelectionFilter? = null

    override fun onItemRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {

    }

    override fun onItemReplaced(data: List<*>, index: Int) {

    }

    override fun onItemRangeAdded(data: List<*>, positionStart: Int, positionEnd: Int) {
        for (i in positionStart until positionEnd) onItemAdded(data, i)
    }

    override fun onItemChanged(data: List<*>, index: Int) {
        // Stale elements go first, so none of them can serve as an insertion anchor for the
        // element being re-checked.
        removeMissingItems()
        // Elements are passed to the filter as they are, without any cast, so null elements reach
        // accept too.
        val item = items[index]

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
        for (i in 0 until size) {
            val item = items[i]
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
        val item = items[index]

        val filter = filter
        if (filter == null || filter.accept(item)) {
            insertItemSorted(index)
        } else {
            remove(item)
        }
    }

    /**
     * Inclusive range, unlike onItemRangeAdded's exclusive positionEnd.
     */
    override fun onItemRangeRemoved(data: List<*>, index: Int, endIndex: Int) {
        for (i in index..endIndex) {
            remove(items[i])
        }
    }

    override fun onItemRemoved(data: List<*>, index: Int) {
        remove(items[index])
    }

    fun setFilter(filter: SelectionFilter?) {
        this.filter = filter
        syncWithFilter()
    }

    fun setItemList(itemList: DataSourceArrayList<Any?>) {
        // Registering only when the list differs avoids a double listener. Existing contents are
        // mirrored only once syncWithFilter runs.
        if (items !== itemList) {
            items.removeListener(this)
            items = itemList
            items.addListener(this)
        }
    }

    private fun insertItemSorted(index: Int) {
        val newItem = items[index]
        // Example: source [A,B,C,D], this list [A,D], and C at index 2 is inserted. B is not held,
        // A is found at 0, so C is added at 1, giving [A,C,D]. If no earlier element is held, the
        // new one goes to the front.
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

    private fun removeMissingItems() {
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


    interface SelectionFilter {
        fun accept(item: Any?): Boolean
    }
}
