/*
 * Groups a list of entries, here video entries, under one selectable item with a name and an icon.
 * The constructor used decides the row layout. With an explicit source, the item uses the plain
 * layout. Without one, it uses the list layout with the items icon. The wrapped list and the
 * layout id are parcelled after the parent's fields, and equality and hashing depend on the list.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import assets.AssetDefinition
import assets.AssetMap
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DataSourceArrayList
import res.DrawableIds
import res.ItemLayouts

/**
 * Used to group video items.
 */
open class ListItem : IdentifiedItem {
    /**
     * The items that are grouped
     */
    val items: DataSourceArrayList<Any?>

    /**
     * Stored and parcelled so a restored item keeps the layout chosen at construction.
     */
    val itemLayout: Int

    constructor(id: String, name: String, source: ImageSource?, data: List<*>) : super(id, name, source) {
        // Wraps the given list; this DataSourceArrayList is what comparison and parceling operate
        // on.
        items = DataSourceArrayList(data)
        itemLayout = ItemLayouts.plain
    }

    constructor(id: String, name: String, data: List<*>) : super(id, name, ImageSource.create(DrawableIds.items)) {
        items = DataSourceArrayList(data)
        itemLayout = ItemLayouts.list
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Elements are unparcelled with VideoItem's class loader; a null list in the parcel makes
        // the !! assertion throw.
        items = parcel.readParcelable<DataSourceArrayList<Any?>>(VideoItem::class.java.classLoader)!!
        // Read after the list to mirror the write order below.
        itemLayout = parcel.readInt()
    }

    override fun resolveOption(configMap: AssetMap<*>): AssetDefinition? {
        // Only delegates to the parent's option resolution.
        return super.resolveOption(configMap)
    }

    override fun describeContents() = 0
    /**
     * Equal only when both the identifier and the grouped list are equal.
     */
    override fun equals(other: Any?) = other is ListItem && identifier == other.identifier && items == other.items
    override fun hashCode(): Int {
        // Hashes the list alone; equal lists follow from equality, so the hash contract holds.
        return items.hashCode()
    }

    override fun getLayout() = itemLayout

    override fun isSelectable() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(items, flags)
        dest.writeInt(itemLayout)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListItem> = object : Parcelable.Creator<ListItem> {
            override fun createFromParcel(source: Parcel) = ListItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ListItem>(size)
        }
    }
}
