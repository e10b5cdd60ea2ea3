/*
 * Describes a lookup-table filter by the image source of its table and the table's tile layout,
 * and carries these through a Parcel. The parcel constructor reads the four values in exactly the
 * order writeToParcel writes them, each after FilterAsset's own part, so both sides must change
 * together.
 */
package lut

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import filter.FilterAsset
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A filter that maps each colour through a 3D lookup table stored as an image of
 * horizontalTileCount x verticalTileCount tiles, textureSize pixels wide.
 */
open class LutFilter : FilterAsset {

    val lutSource: ImageSource
    val horizontalTileCount: Int
    val verticalTileCount: Int
    val textureSize: Int

    constructor(id: String, lutSource: ImageSource, horizontalTileCount: Int, verticalTileCount: Int, textureSize: Int) : super(id) {
        this.lutSource = lutSource
        this.horizontalTileCount = horizontalTileCount
        this.verticalTileCount = verticalTileCount
        this.textureSize = textureSize
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null source in the parcel throws a NullPointerException here.
        lutSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        horizontalTileCount = parcel.readInt()
        verticalTileCount = parcel.readInt()
        textureSize = parcel.readInt()
    }

    override fun hasIntensityConfig() = true

    /**
     * Null when the source gives no bitmap.
     */
    fun lutImage(): Bitmap? = lutSource.bitmap

    /**
     * Same value as horizontalTileCount; rowCount likewise returns verticalTileCount.
     */
    fun columnCount() = horizontalTileCount

    fun rowCount() = verticalTileCount

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(lutSource, flags)
        dest.writeInt(horizontalTileCount)
        dest.writeInt(verticalTileCount)
        dest.writeInt(textureSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LutFilter> = object : Parcelable.Creator<LutFilter> {
            // Always rebuilds a plain LutFilter from the parcel.
            override fun createFromParcel(source: Parcel) = LutFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<LutFilter>(size)
        }
    }
}
