/*
 * Carries one brush stroke through a Parcel: the brush is written as a nested parcelable and then
 * the point array, and the parcel constructor reads them back in that order.
 */
package brush

import android.os.Parcel
import android.os.Parcelable

/** One stroke: its brush and its points as interleaved x, y image coordinates. */
class PaintChunk(val brush: BrushParams, val points: FloatArray) : Parcelable {

    /**
     * Both reads are asserted non-null, so a parcel that lacks either value throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BrushParams::class.java.classLoader)!!,
        parcel.createFloatArray()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(brush, flags)
        dest.writeFloatArray(points)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaintChunk> = object : Parcelable.Creator<PaintChunk> {
            override fun createFromParcel(source: Parcel) = PaintChunk(source)
            override fun newArray(size: Int) = arrayOfNulls<PaintChunk>(size)
        }
    }
}
