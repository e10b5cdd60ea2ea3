/*
 * Presents a source list followed by a fixed tail of generated items as one read-only List. An
 * index below list.size returns that source item passed through wrap, cached by source item; a
 * higher index returns the tail item at index minus list.size. The tail is built once at
 * construction, while size adds its length to the current source size. Iteration, search and
 * subList all go through get, so they see wrapped items.
 */
package editor.model

import java.util.WeakHashMap
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Read-only list that returns the items of [list] wrapped by [wrap] and appends
 * [additionalListSize] items created by the generator.
 * Wrapped items are cached per source item.
 */
class ReadOnlyList(private val list: List<Any?>,
                   generator: ((index: Int) -> Any?)? = null,
                   private val additionalListSize: Int = 0,
                   private val wrap: (Any?) -> Any?,
                   private val bufferObjects: Boolean = true) : List<Any?> {

    /**
     * Weak keys let a cached wrapper be dropped once its source item is no longer referenced
     * elsewhere; equal source items share one wrapper.
     */
    private val storage = WeakHashMap<Any?, Any?>()

    private val modelToClickStorage: List<Any?> = if (generator != null) {
        List(additionalListSize) {
            generator(it)
        }
    } else {
        ArrayList<Any?>()
    }

    override val size: Int
        get() = list.size + additionalListSize

    /**
     * The index is ignored and lookup depends only on obj, so wrap runs once per distinct item
     * while that item stays cached.
     */
    fun wrapCached(index: Int, obj: Any?): Any? {
        return storage.getOrPut(obj, {
            wrap(obj)
        })
    }

    override fun get(index: Int): Any? {
        return if (index in 0 until list.size) {
            wrapCached(index, list[index])
        } else {
            modelToClickStorage[index - list.size]
        }
    }

    /**
     * Only a DataSourceArrayList source can report changes; for any other list the call does
     * nothing.
     */
    fun addListener(callback: DataSourceArrayList.Listener) {
        if (list is DataSourceArrayList<*>) {
            list.addListener(callback)
        }
    }

    fun removeListener(callback: DataSourceArrayList.Listener) {
        if (list is DataSourceArrayList<*>) {
            list.removeListener(callback)
        }
    }

    override fun listIterator(): ListIterator<Any?> {
        return listIterator(0)
    }

    /**
     * hasNext reads size on every call, so the iterator follows the source list if it grows or
     * shrinks.
     */
    override fun listIterator(position: Int): ListIterator<Any?> {
        return object : ListIterator<Any?> {
            var index = position

            override fun hasNext(): Boolean = size > index
            override fun hasPrevious(): Boolean = index > 0
            override fun next(): Any? = get(index++)
            override fun nextIndex(): Int = index
            override fun previous(): Any? = get(--index)
            override fun previousIndex(): Int = index - 1
        }
    }

    /**
     * Returns a copy rather than a view; toIndex is exclusive, so subList(1, 3) holds get(1) and
     * get(2).
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<Any?> {
        val target = ArrayList<Any?>(toIndex - fromIndex)
        for (a in 0 until toIndex - fromIndex) {
            target.add(get(a + fromIndex))
        }

        return target
    }

    override fun contains(element: Any?): Boolean = indexOf(element) != -1

    override fun containsAll(elements: Collection<Any?>): Boolean {
        for (element in elements) {
            if (!contains(element)) return false
        }
        return true
    }

    override fun iterator(): ListIterator<Any?> = listIterator()


    override fun indexOf(element: Any?): Int {
        for (i in 0 until size) {
            if (get(i) == element) return i
        }
        return -1
    }

    override fun isEmpty(): Boolean = size < 1
    override fun lastIndexOf(element: Any?): Int {
        for (i in size - 1 downTo 0) {
            if (get(i) == element) return i
        }
        return -1
    }
}
