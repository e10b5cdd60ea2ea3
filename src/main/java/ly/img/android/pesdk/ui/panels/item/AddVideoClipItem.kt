/*
 * Defines a list entry that stands for an action instead of a choice. It reports itself as not
 * selectable, uses the list layout, and is built with a fixed identifier, title and icon. It adds
 * no fields of its own, so its parcel form is exactly the parent's.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import res.DrawableIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import res.ItemLayouts as LayoutIds
import res.StringIds as TitleIds

open class AddVideoClipItem : IdentifiedItem {
    override fun getLayout() = LayoutIds.list
    override fun isSelectable() = false

    /**
     * All items made by this constructor share one identifier, so equals treats any two of them as
     * equal.
     */
    constructor() : super("imgly_add_video_clip", TitleIds.addVideoClip, ImageSource.create(DrawableIds.addVideoClip))
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Equality requires the same class and the same identifier; title and thumbnail are not
     * compared.
     */
    override fun equals(other: Any?) = other is AddVideoClipItem && identifier == other.identifier

    override fun describeContents() = 0
    /**
     * Writes nothing beyond the parent's fields, which matches the parcel constructor reading
     * nothing extra.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = super.writeToParcel(dest, flags)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddVideoClipItem> = object : Parcelable.Creator<AddVideoClipItem> {
            override fun createFromParcel(source: Parcel) = AddVideoClipItem(source)
            override fun newArray(size: Int) = arrayOfNulls<AddVideoClipItem>(size)
        }
    }
}
