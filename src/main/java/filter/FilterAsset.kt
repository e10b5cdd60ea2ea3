package filter

import android.os.Parcel
import android.os.Parcelable
import assets.AssetDefinition

/**
 * A filter asset. The base class itself is the filter that leaves the image as it is
 * (DEFAULT_FILTER, "imgly_filter_none"); LUT and duotone filters extend it.
 */
open class FilterAsset : AssetDefinition {

    override val configType: Class<FilterAsset> get() = FilterAsset::class.java

    constructor(id: String) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    /** Whether the filter has an intensity to set; the filter that changes nothing has none. */
    open fun hasIntensityConfig() = false

    /** The intensity the filter starts with when picked: fully applied. */
    open fun getDefaultIntensity() = 1f

    /** The intensity at which the filter leaves the image as it is. */
    open fun getNeutralPoint() = 0f

    companion object {
        @JvmField
        val DEFAULT_FILTER = FilterAsset("imgly_filter_none")

        @JvmField
        val CREATOR: Parcelable.Creator<FilterAsset> = object : Parcelable.Creator<FilterAsset> {
            override fun createFromParcel(source: Parcel) = FilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterAsset>(size)
        }
    }
}
