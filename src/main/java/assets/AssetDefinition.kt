package assets

import android.os.Parcel
import android.os.Parcelable
import editor.model.AssetLookup

/**
 * Base of every asset that AssetConfig registers: an id, unique within its config type, and the
 * type under which its AssetMap is kept.
 */
abstract class AssetDefinition : Parcelable {

    val id: String

    /** The class whose AssetMap holds this asset. */
    abstract val configType: Class<out AssetDefinition>

    private var temporary = false
    var assetLookup: AssetLookup? = null
        private set

    constructor(id: String) {
        this.id = id
    }

    constructor(parcel: Parcel) {
        id = parcel.readString()!!
        temporary = parcel.readByte().toInt() != 0
    }

    /** Marks an asset that was made at run time (e.g. from a loaded file) and not configured. */
    fun flagAsTemporary(lookup: AssetLookup?) {
        temporary = true
        assetLookup = lookup
    }

    fun isTemporary() = temporary

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeByte(if (temporary) 1 else 0)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = other is AssetDefinition && other.javaClass == javaClass && other.id == id

    override fun hashCode() = id.hashCode()

    override fun toString() = "${javaClass.simpleName}(id=$id)"
}
