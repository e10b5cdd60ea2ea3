/*
 * Defines a selectable list entry that carries a Class object, the class named fragmentClass. The
 * item is restored from a Parcel by reading the parent's fields and then the serialized class.
 * writeToParcel writes in that same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import res.AudioLayouts

open class AudioFragmentItem : IdentifiedItem {

    val fragmentClass: Class<*>

    constructor(parcel: Parcel) : super(parcel) {
        // A null class value in the parcel raises NullPointerException here rather than leaving
        // the non-null field empty.
        fragmentClass = (parcel.readSerializable()
                ?: throw NullPointerException("null cannot be cast to non-null type java.lang.Class<out ly.img.android.pesdk.ui.custom.CustomAudioFragment>")) as Class<*>
    }

    override fun getLayout() = AudioLayouts.fragment
    override fun isSelectable() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's data so the parcel constructor reads the fields back in the
        // same order.
        dest.writeSerializable(fragmentClass)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioFragmentItem> {
            override fun createFromParcel(source: Parcel) = AudioFragmentItem(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioFragmentItem>(size)
        }
    }
}
