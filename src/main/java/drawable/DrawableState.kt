/*
 * Keeps a drawable state set as an int array so it can travel in a Parcel. The array is written
 * whole and read back through the vararg constructor.
 */
package drawable

import android.os.Parcel
import android.os.Parcelable

/**
 * A drawable state set (android.R.attr.state_* values), such as enabled and pressed.
 */
class DrawableState(vararg states: Int) : Parcelable {
    val stateSet: IntArray = states

    /**
     * The spread operator copies the read array into the vararg parameter.
     */
    constructor(parcel: Parcel) : this(*parcel.createIntArray()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(stateSet)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableState> = object : Parcelable.Creator<DrawableState> {
            override fun createFromParcel(source: Parcel) = DrawableState(source)
            override fun newArray(size: Int) = arrayOfNulls<DrawableState>(size)
        }
    }
}
