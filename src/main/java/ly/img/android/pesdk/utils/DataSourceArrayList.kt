package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A Parcelable ArrayList that tells its listeners about each change. Additions and changes are
 * told after they happen, removals before, so a listener can still read the removed items; a move
 * is a removal followed by an addition.
 */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
    private val listeners = CopyOnWriteArrayList<Listener>()

    /** When true, each [ListItem] is told its neighbours after every change of the list. */
    private var linkItems = false

    constructor() : super()
    constructor(linkItems: Boolean) : super() {
        this.linkItems = linkItems
    }
    constructor(capacity: Int) : super(capacity)
    constructor(collection: Collection<T>) : super(collection)

    constructor(parcel: Parcel) : super() {
        val size = parcel.readInt()
        for (i in 0 until size) {
            @Suppress("UNCHECKED_CAST")
            super.add(parcel.readValue(javaClass.classLoader) as T)
        }
    }

    /** The callbacks, with the list and the positions concerned. */
    interface Listener {
        fun onItemAdded(data: List<*>, position: Int)
        /** positionEnd is exclusive. */
        fun onItemRangeAdded(data: List<*>, positionStart: Int, positionEnd: Int)
        /** Told before the item at position goes. */
        fun onItemRemoved(data: List<*>, position: Int)
        /** Told before the items from position through endPosition (inclusive) go. */
        fun onItemRangeRemoved(data: List<*>, position: Int, endPosition: Int)
        fun onItemChanged(data: List<*>, position: Int)
        fun onItemRangeChanged(data: List<*>, positionStart: Int, itemCount: Int)
        fun onItemReplaced(data: List<*>, position: Int)
        fun onListChanged(data: List<*>)
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** An item that knows the items before and after it in a linked list. */
    interface ListItem<T> {
        fun setPrevious(videoPart: T?)
        fun setNext(videoPart: T?)
    }

    private inline fun tell(event: Listener.() -> Unit) {
        if (linkItems) relink()
        for (listener in listeners) listener.event()
    }

    @Suppress("UNCHECKED_CAST")
    private fun relink() = forEachIndexed { i, item ->
        (item as? ListItem<T>)?.apply {
            setPrevious(getOrNull(i - 1))
            setNext(getOrNull(i + 1))
        }
    }

    override fun add(element: T): Boolean {
        super.add(element)
        tell { onItemAdded(this@DataSourceArrayList, size - 1) }
        return true
    }

    fun addItem(element: T) = add(element)

    override fun add(index: Int, element: T) {
        super.add(index, element)
        tell { onItemAdded(this@DataSourceArrayList, index) }
    }

    override fun addAll(elements: Collection<T>): Boolean = addAll(size, elements)

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val changed = super.addAll(index, elements)
        if (changed) tell { onItemRangeAdded(this@DataSourceArrayList, index, index + elements.size) }
        return changed
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        tell { onItemChanged(this@DataSourceArrayList, index) }
        return old
    }

    override fun removeAt(index: Int): T {
        tell { onItemRemoved(this@DataSourceArrayList, index) }
        return super.removeAt(index).also { if (linkItems) relink() }
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        if (fromIndex >= toIndex) return
        tell { onItemRangeRemoved(this@DataSourceArrayList, fromIndex, toIndex - 1) }
        super.removeRange(fromIndex, toIndex)
        if (linkItems) relink()
    }

    override fun clear() {
        super.clear()
        tell { onListChanged(this@DataSourceArrayList) }
    }

    /** Puts the given items in place of all items, told as one list change. */
    open fun replaceItems(list: MutableList<T>) {
        super.clear()
        super.addAll(list)
        tell { onListChanged(this@DataSourceArrayList) }
    }

    /** Another name of replaceItems, as the configs call it. */
    fun setItems(list: MutableList<T>) = replaceItems(list)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(size)
        for (item in this) dest.writeValue(item)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataSourceArrayList<Any?>> {
            override fun createFromParcel(parcel: Parcel) = DataSourceArrayList<Any?>(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceArrayList<Any?>>(size)
        }

        /** Reads a list written by Parcel.writeList or writeToParcel; null where none was written. */
        @JvmStatic
        fun <T> readFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceArrayList<T>? {
            val size = parcel.readInt()
            if (size < 0) return null
            val list = DataSourceArrayList<T>(size)
            @Suppress("UNCHECKED_CAST")
            repeat(size) { list.add(parcel.readValue(loader) as T) }
            return list
        }
    }
}
