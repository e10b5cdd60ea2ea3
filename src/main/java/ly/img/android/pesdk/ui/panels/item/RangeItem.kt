/*
 * Adds a start and end value to an option item, used as the bounds of a range. Both values are
 * annotated to lie between -1 and 1. Both are set by the constructors, read back from a Parcel as
 * two floats after the parent's fields, and written in the same order. The item is selectable and
 * uses the range layout.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.FloatRange
import androidx.annotation.StringRes
import res.ItemLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Adds a range field to an item
 */
open class RangeItem : IdOptionItem {

    /**
     * The min value
     */
    @FloatRange(from = -1.0,to = 1.0)
    var startValue = 0f

    /**
     * The max value
     */
    @FloatRange(from = -1.0,to = 1.0)
    var endValue = 0f

    /**
     * Fixes the bounds at -1 and 1, so RangeItem(id, title, null) yields startValue -1 and
     * endValue 1.
     */
    constructor(optionId: Int, @StringRes titleResId: Int, thumbnailSource: ImageSource?) : this(optionId, titleResId, thumbnailSource, -1f, 1f)
    /**
     * The field initialisers of 0 are always replaced here, so only the arguments decide the
     * stored bounds.
     */
    constructor(optionId: Int, @StringRes titleResId: Int, thumbnailSource: ImageSource?, startValue: Float = -1f, endValue: Float = 1f) : super(optionId, titleResId, thumbnailSource) {
        this.startValue = startValue
        this.endValue = endValue
    }
    constructor(parcel: Parcel) : super(parcel) {
        // Start is read before end, matching writeToParcel; swapping either side would exchange
        // the two bounds.
        startValue = parcel.readFloat()
        endValue = parcel.readFloat()
    }

    override fun describeContents() = 0
    override fun getLayout() = ItemLayouts.range
    override fun isSelectable() = true
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Floats follow the parent's data in the order the parcel constructor expects.
        parcel.writeFloat(startValue)
        parcel.writeFloat(endValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RangeItem> = object : Parcelable.Creator<RangeItem> {
            override fun createFromParcel(source: Parcel) = RangeItem(source)
            override fun newArray(size: Int) = arrayOfNulls<RangeItem>(size)
        }
    }
}
