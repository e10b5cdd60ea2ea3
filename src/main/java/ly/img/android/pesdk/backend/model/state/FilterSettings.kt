package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ClampUtils

/**
 * The chosen filter and how strongly it is applied (0 to 1). A change sends FilterSettings.FILTER
 * or FilterSettings.INTENSITY, which the filter operation renders.
 */
open class FilterSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var filterValue: FilterAsset by Setting(FilterAsset.DEFAULT_FILTER, RevertStrategy.PRIMITIVE, arrayOf(FILTER))

    var intensityValue: Float by Setting(DEFAULT_INTENSITY, RevertStrategy.PRIMITIVE, arrayOf(INTENSITY))

    /** The filter asset; FilterAsset.DEFAULT_FILTER leaves the image as it is. */
    var filter: FilterAsset
        get() = filterValue
        set(value) {
            filterValue = value
        }

    /** The filter intensity, clamped to 0..1. */
    var intensity: Float
        get() = intensityValue
        set(value) {
            intensityValue = ClampUtils.clampFloat(value, 0f, 1f)
        }

    override fun clone(): Any = super.clone()

    companion object {
        const val FILTER = "FilterSettings.FILTER"
        const val INTENSITY = "FilterSettings.INTENSITY"
        private const val DEFAULT_INTENSITY = 0.75f

        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel) = FilterSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterSettings>(size)
        }
    }
}
