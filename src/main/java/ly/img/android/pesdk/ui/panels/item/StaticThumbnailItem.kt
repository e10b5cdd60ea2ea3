/*
 * Marks an option item as having a static thumbnail and gives it the range layout. It adds no
 * fields, so parceling passes straight through to the parent. Selectability depends only on the
 * option id.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import res.ItemLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An [IdOptionItem] that provides a static thumbnail
 */
open class StaticThumbnailItem : IdOptionItem {
    /**
     * Creates an item with no thumbnail source; the other constructor lets one be given.
     */
    constructor(optionId: Int, @StringRes titleResId: Int) : super(optionId, titleResId)
    constructor(optionId: Int, @StringRes titleResId: Int, thumbnailSource: ImageSource?) : super(optionId, titleResId, thumbnailSource)
    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents() = 0
    override fun getLayout() = ItemLayouts.range
    override fun hasStaticThumbnail() = true
    /**
     * Selectable for any option id except 6; for example optionId 5 gives true and optionId 6
     * gives false.
     */
    override fun isSelectable() = optionId != 6

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Adds nothing beyond the parent's fields, matching the parcel constructor, which reads
        // nothing extra.
        super.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaticThumbnailItem> = object : Parcelable.Creator<StaticThumbnailItem> {
            override fun createFromParcel(source: Parcel) = StaticThumbnailItem(source)
            override fun newArray(size: Int) = arrayOfNulls<StaticThumbnailItem>(size)
        }
    }
}
