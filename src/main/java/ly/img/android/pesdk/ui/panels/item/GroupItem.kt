/*
 * Groups a list of entries under one selectable item with a name and an icon. The constructor used
 * decides the row layout. With an explicit source, the item uses the group layout. Without one, it
 * uses the fragment layout with the plain audio icon. The list and the layout id are parcelled
 * after the parent's fields, and equality and hashing depend on the list.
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
 * Used to group audio tracks.
 */
open class GroupItem : IdentifiedItem {
    /**
     * The tracks that are grouped
     */
    val items: DataSourceArrayList<Any?>

    /**
     * Kept as a field and parcelled so a restored item keeps the layout chosen by its constructor.
     */
    val itemLayout: Int

    constructor(id: String, name: String, source: ImageSource?, data: List<*>) : super(id, name, source) {
        // The given list is wrapped in a DataSourceArrayList, and the wrapper is what equals,
        // hashCode and parceling use.
        items = DataSourceArrayList(data)
        itemLayout = ItemLayouts.group
    }

    constructor(id: String, name: String, data: List<*>) : super(id, name, ImageSource.create(DrawableIds.audioPlain)) {
        items = DataSourceArrayList(data)
        itemLayout = ItemLayouts.fragment
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Elements are unparcelled with AudioTrackItem's class loader; a null list in the parcel
        // throws at the !! assertion.
        items = parcel.readParcelable<DataSourceArrayList<Any?>>(AudioTrackItem::class.java.classLoader)!!
        // Read after the list, in the same order writeToParcel writes them.
        itemLayout = parcel.readInt()
    }

    override fun resolveOption(configMap: AssetMap<*>): AssetDefinition? {
        // Only delegates, so option resolution is the parent's.
        return super.resolveOption(configMap)
    }

    override fun describeContents() = 0
    /**
     * Two groups are equal only when both the identifier and the grouped list are equal.
     */
    override fun equals(other: Any?) = other is GroupItem && identifier == other.identifier && items == other.items
    override fun hashCode(): Int {
        // Hashes the list alone; equal groups have equal lists, so they also get equal hashes.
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
        val CREATOR: Parcelable.Creator<GroupItem> = object : Parcelable.Creator<GroupItem> {
            override fun createFromParcel(source: Parcel) = GroupItem(source)
            override fun newArray(size: Int) = arrayOfNulls<GroupItem>(size)
        }
    }
}
