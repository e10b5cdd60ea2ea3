/*
 * Represents a selectable sticker library entry that carries a Class object, kept in the field
 * named fragment. The item is built from an identifier, the class, a name and a source, or
 * restored from a Parcel. In the parcel the class follows the parent's fields as a serialized
 * value, and both directions use that order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import sticker.StickerLayouts

/**
 * A panel item that is used to represent a sticker library
 *
 * @see [CustomStickersFragment]
 */

open class StickerFragmentItem: IdentifiedItem {

    /**
     * The class that implements the sticker library in a fragment
     */
    val fragment: Class<*>

    /**
     * The class is stored as given; no check on its type is made here.
     */
    constructor(id: String, fragmentClass: Class<*>, name: String, source: ImageSource?) : super(id, name, source) {
        this.fragment = fragmentClass
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null serialized value raises NullPointerException rather than leaving the non-null
        // field unset.
        fragment = (parcel.readSerializable() ?: throw NullPointerException("null cannot be cast to non-null type java.lang.Class<out ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment>")) as Class<*>
    }

    override fun getLayout() = StickerLayouts.stickers
    override fun isSelectable() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's data so the parcel constructor reads the same sequence back.
        dest.writeSerializable(fragment)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StickerFragmentItem> = object : Parcelable.Creator<StickerFragmentItem> {
            override fun createFromParcel(source: Parcel) = StickerFragmentItem(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerFragmentItem>(size)
        }
    }
}
