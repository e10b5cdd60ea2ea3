package brush

import android.os.Parcel
import android.os.Parcelable

/** The brush a stroke was painted with: size (relative to the image), hardness 0..1 and ARGB colour. */
data class BrushParams(val size: Double, val hardness: Double, val color: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(size)
        dest.writeDouble(hardness)
        dest.writeInt(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushParams> = object : Parcelable.Creator<BrushParams> {
            override fun createFromParcel(source: Parcel) = BrushParams(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushParams>(size)
        }
    }
}
