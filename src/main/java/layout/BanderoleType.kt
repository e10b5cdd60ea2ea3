package layout

import android.os.Parcel
import android.os.Parcelable
import geometry.PooledRect
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A banderole: an image behind a text design line, with the font of that line and the insets
 * (fractions of the line width) that keep the text inside the image.
 */
enum class BanderoleType(
    private val fontId: String,
    private val drawableId: Int,
    private val insetX: Float,
    private val insetY: Float
) : Parcelable {
    BLOCKS_PRIMARY("imgly_font_outfit_bold", R.drawable.imgly_text_design_banderole_blocks_primary, 0.06f, 0.04f),
    BLOCKS_SECONDARY("imgly_font_outfit_bold", R.drawable.imgly_text_design_banderole_blocks_secondary, 0.1f, 0.06f),
    CELEBRATE_PRIMARY("imgly_font_outfit_bold", R.drawable.imgly_text_design_banderole_celebrate_primary, 0.08f, 0.08f),
    CELEBRATE_SECONDARY("imgly_font_outfit_bold", R.drawable.imgly_text_design_banderole_celebrate_secondary, 0.12f, 0.08f);

    fun fontId(): String = fontId

    fun image(): ImageSource = ImageSource.create(drawableId)

    /** The insets for a line of [width], a newly obtained rect. */
    fun bounds(width: Float): PooledRect = PooledRect.obtain(insetX * width, insetY * width, insetX * width, insetY * width)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BanderoleType> = object : Parcelable.Creator<BanderoleType> {
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<BanderoleType>(size)
        }
    }
}
