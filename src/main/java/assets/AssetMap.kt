package assets

import android.os.Parcel
import android.os.Parcelable

/**
 * The registry of one asset type: its assets by id, in the order they were added. Adding an asset
 * whose id is already present replaces the old one in its place. Parcelable, as AssetConfig keeps
 * its maps in a setting that travels with the settings list.
 */
class AssetMap<T : AssetDefinition>(val type: Class<T>) : Iterable<T>, Parcelable {

    private val assets = LinkedHashMap<String, T>()

    val size: Int get() = assets.size

    fun add(asset: T) {
        assets[asset.id] = asset
    }

    fun remove(asset: T) {
        assets.remove(asset.id)
    }

    fun find(id: String?): T? = if (id == null) null else assets[id]

    operator fun get(id: String?): T? = find(id)

    /** The asset by the id a saved edit of [version] names it with; ids are the same in every version so far. */
    fun find(id: String?, version: SemVersion): T? = find(id)

    override fun iterator(): Iterator<T> = assets.values.iterator()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeInt(assets.size)
        for (asset in assets.values) dest.writeParcelable(asset, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetMap<*>> = object : Parcelable.Creator<AssetMap<*>> {
            override fun createFromParcel(source: Parcel): AssetMap<*> = read<AssetDefinition>(source, Class.forName(source.readString()!!))

            private fun <T : AssetDefinition> read(source: Parcel, type: Class<*>): AssetMap<T> {
                @Suppress("UNCHECKED_CAST")
                val map = AssetMap(type as Class<T>)
                repeat(source.readInt()) {
                    source.readParcelable<T>(type.classLoader)?.let { map.add(it) }
                }
                return map
            }

            override fun newArray(size: Int) = arrayOfNulls<AssetMap<*>>(size)
        }
    }
}
