package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * Panel item that holds a DialogFragment class.
 */

open class DialogItem : ImageSourceItem {

    /**
     * The DialogFragment class used by this item.
     */
    val fragmentClass: Class<*>

    /**
     * @param parcel sets the actual state from a Android Parcel. ( like from state saving )
     * @see Parcelable
     */
    constructor(parcel: Parcel) : super(parcel) {
      // Must be read after the superclass fields, in the same order writeToParcel writes them. A
      // null class fails here during restore instead of later when the dialog is shown.
      fragmentClass = (parcel.readSerializable()
          ?: throw NullPointerException("null cannot be cast to non-null type java.lang.Class<out androidx.fragment.app.DialogFragment>")) as Class<*>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written last, matching the read order in the Parcel constructor.
        dest.writeSerializable(fragmentClass)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DialogItem> = object : Parcelable.Creator<DialogItem> {
            override fun createFromParcel(parcel: Parcel): DialogItem {
                return DialogItem(parcel)
            }

            override fun newArray(size: Int): Array<DialogItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
