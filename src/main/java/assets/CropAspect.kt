/*
 * Stores a ratio as two ints and a circle flag, and parcels them after the base fields. FREE_CROP
 * uses -1 : -1, so isFreeCrop holds for it and aspect returns -1.
 */
package assets

import android.os.Parcel
import android.os.Parcelable

/**
 * A crop aspect ratio asset, aspectWidth : aspectHeight (e.g. 16 : 9). FREE_CROP has no ratio.
 * isCircle marks a round crop of that ratio.
 */
class CropAspect : AssetDefinition {

    /**
     * The config type is CropAspect itself, so every crop aspect is kept in one AssetMap.
     */
    override val configType: Class<CropAspect> get() = CropAspect::class.java

    val aspectWidth: Int
    val aspectHeight: Int
    val isCircle: Boolean

    constructor(id: String, aspectWidth: Int, aspectHeight: Int, isCircle: Boolean) : super(id) {
        this.aspectWidth = aspectWidth
        this.aspectHeight = aspectHeight
        this.isCircle = isCircle
    }

    /**
     * The read order must match writeToParcel: width, height, then the circle byte.
     */
    constructor(parcel: Parcel) : super(parcel) {
        aspectWidth = parcel.readInt()
        aspectHeight = parcel.readInt()
        isCircle = parcel.readByte().toInt() != 0
    }

    /**
     * Either side being zero or negative makes the crop free, so 0 : 9 is free and aspect never
     * divides by zero. For 16 : 9, aspect gives about 1.78.
     */
    fun isFreeCrop() = aspectWidth <= 0 || aspectHeight <= 0

    /** Width over height; -1 for a free crop. */
    fun aspect(): Float = if (isFreeCrop()) -1f else aspectWidth.toFloat() / aspectHeight

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(aspectWidth)
        dest.writeInt(aspectHeight)
        dest.writeByte(if (isCircle) 1 else 0)
    }

    companion object {
        @JvmField
        val FREE_CROP = CropAspect("imgly_crop_free", -1, -1, false)

        @JvmField
        val CREATOR: Parcelable.Creator<CropAspect> = object : Parcelable.Creator<CropAspect> {
            override fun createFromParcel(source: Parcel) = CropAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspect>(size)
        }
    }
}
