/*
 * Defines a selectable audio track entry with its own view holder class. The item has no title and
 * no fields beyond the parent's. It is therefore built from just an identifier and a thumbnail
 * source, and it parcels only what the parent writes.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import res.AudioLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

open class AudioTrackItem : IdentifiedItem {
    override fun getLayout() = AudioLayouts.track
    /**
     * Binding of this entry is handled by AudioTrackViewHolder instead of the parent's default
     * holder.
     */
    override fun getViewHolderClass() = AudioTrackViewHolder::class.java
    override fun isSelectable() = true

    /**
     * The title is passed as null; only the identifier and the thumbnail source reach the parent.
     */
    constructor(identifier: String?, source: ImageSource?) : super(identifier, null, source)
    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents() = 0
    /**
     * Adds no data, so a round trip through a Parcel restores only the parent's fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = super.writeToParcel(dest, flags)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackItem> = object : Parcelable.Creator<AudioTrackItem> {
            override fun createFromParcel(source: Parcel) = AudioTrackItem(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioTrackItem>(size)
        }
    }
}
