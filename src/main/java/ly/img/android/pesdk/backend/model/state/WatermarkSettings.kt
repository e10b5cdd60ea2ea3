package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ClampUtils as NumberUtils

/**
 * Describes the watermark properties, like a image, etc. to draw on a image.
 */
open class WatermarkSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The source of the watermark image.
     */
    var image: ImageSource? by Setting(
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf("WatermarkSettings.IMAGE"))

    /**
     * The size of the watermark image in terms of its height relative to its container height.
     */
    var sizeValue: Float by Setting(
            defaultValue = 0.20f,
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf("WatermarkSettings.SIZE"))

    /**
     * The space inset from the edges. This applies the alignment additionally.
     */
    var insetValue: Float by Setting(
            defaultValue = 0.05f,
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf("WatermarkSettings.INSET"))

    /**
     * The alignment of the watermark image; default is set to top-right.
     */
    var alignment: Alignment by Setting(
            defaultValue = Alignment.TOP_RIGHT,
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf("WatermarkSettings.ALIGNMENT"))

    /**
     * Set here the inset value of the watermark in percent of the container height.
     * It add a space on the edge of the container but only if the alignment has the same direction
     * as the alignment.
     * The value will be clamped to min 0% and max 50%
     */
    var inset: Float
        get() = insetValue
        set(inset) {
            // Values outside 0 to 0.5 are clamped rather than rejected, so 0.7 is stored as 0.5
            // and -0.1 as 0. Reading `inset` returns the clamped value.
            insetValue = NumberUtils.clampFloat(inset, 0F, 0.5F)
        }

    /**
     * The size of the watermark image in terms of its height relative to its container height.
     * The value will be clamped to min 0% and max 100%
     */
    var size: Float
        get() = sizeValue
        set(size) {
            // Values outside 0 to 1 are clamped, so 1.5 is stored as 1.0 and -0.2 as 0. Writing
            // `sizeValue` directly skips this clamp.
            sizeValue = NumberUtils.clampFloat(size, 0F, 1F)
        }

    /**
     * The different alignment of the Watermark on the image
     *
     * * [CENTER]
     * * [TOP_LEFT]
     * * [TOP_RIGHT]
     * * [BOTTOM_LEFT]
     * * [BOTTOM_RIGHT]
     *
     */
    enum class Alignment {
        /**
         * Align the watermark in the center of the image
         */
        CENTER,
        /**
         * Align the watermark in the top-left of the image
         */
        TOP_LEFT,
        /**
         * Align the watermark in the top-right of the image
         */
        TOP_RIGHT,
        /**
         * Align the watermark in the bottom-left of the image
         */
        BOTTOM_LEFT,
        /**
         * Align the watermark in the bottom-right of the image
         */
        BOTTOM_RIGHT;
    }

    /**
     * Delegates to the base clone. The result must be cast back to WatermarkSettings by the
     * caller.
     */
    override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
            // Restores the object through the parcel constructor, so the settings are rebuilt from
            // the parcel's data.
            override fun createFromParcel(source: Parcel): WatermarkSettings {
                return WatermarkSettings(source)
            }

            override fun newArray(size: Int): Array<WatermarkSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
