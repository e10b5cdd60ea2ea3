package stickerpack

import android.os.Parcel
import android.os.Parcelable
import app.giphy.GiphyStickerFragment
import ly.img.android.pesdk.ui.panels.item.StickerFragmentItem

/** The Giphy sticker library as a sticker category; a host configuration's provider gives it its key. */
class StickerPackItem : StickerFragmentItem {
    constructor() : super("imgly_sticker_category_giphy", GiphyStickerFragment::class.java, "Giphy", null)
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerPackItem> {
            override fun createFromParcel(source: Parcel) = StickerPackItem(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerPackItem>(size)
        }
    }
}
