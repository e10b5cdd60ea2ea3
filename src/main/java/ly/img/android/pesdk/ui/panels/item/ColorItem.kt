/*
 * Builds a color swatch item whose thumbnail is made at run time from two layered drawables tinted
 * with the item's color. The title is fixed to the color string. The item is not selectable, and
 * it reports no static thumbnail, unlike its parent. Only the color int is added to the parent's
 * parcel data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import res.DrawableIds
import res.StringIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.BitmapLayers

/**
 * Used to display a solid colored thumbnail
 */
class ColorItem: StaticThumbnailItem {

    /**
     * The two drawables are layered by BitmapLayers; getColoredBitmap combines them with the
     * current color each time a thumbnail is asked for.
     */
    private val colorFillSource = BitmapLayers(
            ImageSource.create(DrawableIds.colorFillFirst),
            ImageSource.create(DrawableIds.colorFillSecond)
    )

    /**
     * The color of the resulting thumbnail
     */
    @ColorInt
    var color: Int

    /**
     * Every item made here gets the same title resource, and only the id and color vary.
     */
    constructor(id: Int, @ColorInt color: Int) : super(id, StringIds.color) {
        this.color = color
    }
    constructor(parcel: Parcel) : super(parcel) {
        color = parcel.readInt()
    }

    /**
     * Returns false, overriding the parent's true, because the bitmap depends on the mutable
     * color.
     */
    override fun hasStaticThumbnail() = false
    override fun isSelectable() = false

    override fun getThumbnailBitmap(): Bitmap {
        // Delegates with width 1; the overload builds the bitmap from color alone, so the width
        // passed does not change the result.
        return getThumbnailBitmap(1)
    }

    override fun getThumbnailBitmap(width: Int): Bitmap {
        return colorFillSource.getColoredBitmap(color)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's fields to match the read order in the parcel constructor.
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorItem> = object : Parcelable.Creator<ColorItem> {
            override fun createFromParcel(source: Parcel) = ColorItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorItem>(size)
        }
    }
}
