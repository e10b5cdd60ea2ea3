/*
 * Parcelable base that reports no special contents, so subclasses need not implement
 * describeContents.
 */
package parcels

import android.os.Parcelable

abstract class ParcelSupport : Parcelable {
    override fun describeContents(): Int = 0
}
