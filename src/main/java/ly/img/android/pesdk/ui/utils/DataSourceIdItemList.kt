/*
 * A list of identified panel items that also keeps a map from id string to item, so lookups by id
 * need no scan of the list. Every add, set, remove and replace path updates that map along with
 * the list. Parceling writes the map after the list data, so both come back together.
 */
package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.SelectionHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

open class DataSourceIdItemList : DataSourceArrayList<IdentifiedItem?> {
  /**
   * Keys are item identifiers, or each of a SelectionHolder's selectedNames; a null item is stored
   * under a null key.
   */
  private val idMap = HashMap<String?, IdentifiedItem?>()

  constructor() : super()
  constructor(length: Int) : super(length)
  @Suppress("LeakingThis")
  constructor(collection: Collection<IdentifiedItem?>) : super(collection.size) {
    addAll(collection)
  }

  @Suppress("LeakingThis") // all Open Methods are not used in the Constructor
  constructor(parcel: Parcel) : super(parcel) {
    // Reads the map entries in the order writeToParcel wrote them: key, class, then the value only
    // when the class is non-null, so entries written with a null class are not restored.
    var size = parcel.readInt()
    while (size-- > 0) {
      val key = parcel.readString()

      val itemClass: Class<*>? = parcel.readSerializable() as Class<*>?
      if (itemClass != null) {
        idMap[key] = parcel.readValue(itemClass.classLoader) as IdentifiedItem?
      }
    }
  }

  override fun addAll(elements: Collection<IdentifiedItem?>) = super.addAll(elements).also {
    elements.forEach {
      registerIds(it)
    }
  }

  override fun addAll(index: Int, elements: Collection<IdentifiedItem?>): Boolean =
      super.addAll(index, elements).also {
        elements.forEach {
          registerIds(it)
        }
      }

  /**
   * Tries the map first; on a miss with recursive set, it asks each FolderItem's own list in order
   * and returns the first hit. Those nested calls use the default non-recursive search, so the
   * lookup goes one folder level deep.
   */
  fun findByIdRecursive(rawId: String, recursive: Boolean = false): IdentifiedItem? {
    return idMap[rawId] ?: if (recursive) {
      forEach {
        if (it is FolderItem) {
          return@findByIdRecursive it.items.findByIdRecursive(rawId)
              ?: return@forEach
        }
      }

      null
    } else {
      null
    }
  }

  fun findById(id: String) = findByIdRecursive(id)

  override fun clear() {
    idMap.clear()
    super.clear()
  }

  override fun contains(item: IdentifiedItem?): Boolean {
    return super.contains(item)
  }

  override fun indexOf(item: IdentifiedItem?): Int {
    return super.indexOf(item)
  }

  override fun lastIndexOf(item: IdentifiedItem?): Int {
    return super.lastIndexOf(item)
  }

  override fun replaceItems(list: MutableList<IdentifiedItem?>) {
    super.replaceItems(list)
    // Rebuilds the map from scratch from the new contents.
    idMap.clear()
    forEach {
      registerIds(it)
    }
  }

  override fun remove(item: IdentifiedItem?): Boolean {
    unregisterIds(item)
    return super.remove(item)
  }

  override fun removeAll(elements: Collection<IdentifiedItem?>) = super.removeAll(elements).also {
    elements.forEach {
      if (it != null) {
        unregisterIds(it)
      }
    }
  }

  /**
   * Items are read before super.removeRange because their indices shift once the range is gone.
   */
  public override fun removeRange(fromIndex: Int, toIndex: Int) {
    (fromIndex until toIndex).forEach {
      val obj = get(it)
      unregisterIds(obj)
    }
    super.removeRange(fromIndex, toIndex)
  }

  override fun set(index: Int, item: IdentifiedItem?): IdentifiedItem? {
    // The old item's ids are dropped before the new item's are added, so replacing an item with
    // one of the same id leaves the new item mapped.
    val oldItem = super.set(index, item)
    unregisterIds(oldItem)
    registerIds(item)
    return oldItem
  }

  override fun add(index: Int, item: IdentifiedItem?) {
    registerIds(item)
    super.add(index, item)
  }

  override fun add(item: IdentifiedItem?): Boolean {
    registerIds(item)
    return super.add(item)
  }

  /**
   * The first item registered for a key keeps it; a later item with the same id does not overwrite
   * the entry.
   */
  fun registerIds(item: IdentifiedItem?) {
    if (item is SelectionHolder) {
      item.selectedNames.forEach {
        if (!idMap.containsKey(it)) {
          idMap[it] = item
        }
      }
    } else {
      val key = item?.identifier
      if (!idMap.containsKey(key)) {
        idMap[key] = item
      }
    }
  }

  private fun unregisterIds(item: IdentifiedItem?) {
    if (item is SelectionHolder) {
      item.selectedNames.forEach {
        idMap.remove(it)
      }
    } else {
      idMap.remove(item?.identifier)
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(idMap.size)
    idMap.forEach {
      dest.writeString(it.key)
      val value = it.value
      if (value != null) {
        dest.writeSerializable(value::class.java)
        dest.writeValue(value)
      } else {
        dest.writeSerializable(null)
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DataSourceIdItemList> = object : Parcelable.Creator<DataSourceIdItemList> {
      override fun createFromParcel(parcel: Parcel): DataSourceIdItemList {
        return DataSourceIdItemList(parcel)
      }

      override fun newArray(size: Int): Array<DataSourceIdItemList?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun fromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList {
      var size: Int = parcel.readInt()

      // A negative count throws instead of building an empty list.
      if (size < 0) {
        throw RuntimeException("Is required to be not null")
      }

      val items = DataSourceIdItemList(size)
      while (size-- > 0) {
        // add registers each item's ids as it is read.
        items.add(parcel.readValue(loader) as IdentifiedItem?)
      }

      return items
    }
  }
}
