/*
 * Describes an overlay as an image, a blend mode and an intensity. Its fields are fixed once
 * constructed and are parcelled after the base fields in constructor order.
 */
package assets

import android.os.Parcel
import android.os.Parcelable
import blending.BlendMode
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An overlay asset: the image laid over the photo, with the blend mode and intensity it starts
 * with when picked. NONE stands for no overlay and has no image.
 */
class OverlayAsset : AssetDefinition {

    /**
     * Every overlay asset shares the one AssetMap kept under OverlayAsset.
     */
    override val configType: Class<OverlayAsset> get() = OverlayAsset::class.java

    val overlaySource: ImageSource?
    val blendMode: BlendMode
    val intensity: Float

    constructor(id: String, overlaySource: ImageSource?, blendMode: BlendMode, intensity: Float) : super(id) {
        this.overlaySource = overlaySource
        this.blendMode = blendMode
        this.intensity = intensity
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The source may be null, as for NONE, and Parcel restores a null written by
        // writeParcelable as null.
        overlaySource = parcel.readParcelable(ImageSource::class.java.classLoader)
        // The blend mode travels as its ordinal, so reading depends on BlendMode listing its
        // values in the same order; an out-of-range ordinal throws.
        blendMode = BlendMode.values()[parcel.readInt()]
        intensity = parcel.readFloat()
    }

    /**
     * The write order here must stay in step with the parcel constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        dest.writeInt(blendMode.ordinal)
        dest.writeFloat(intensity)
    }

    companion object {
        @JvmField
        val NONE = OverlayAsset("imgly_overlay_none", null, BlendMode.NORMAL, 1f)

        @JvmField
        val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(source: Parcel) = OverlayAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlayAsset>(size)
        }
    }
}
