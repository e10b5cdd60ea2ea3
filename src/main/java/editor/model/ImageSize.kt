package editor.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * Width and height are swapped relative to the real pixel size when the image is turned a quarter
 * turn.
 */
class ImageSize : Parcelable {
    /**
     * The width of the image after the rotation.
     */
    @JvmField val width: Int
    /**
     * The height of the image after the rotation.
     */
    @JvmField val height: Int
    /**
     * The width of the image just in pixel without rotation.
     */
    val realWidth: Int
    /**
     * The height of the image just in pixel without rotation.
     */
    val realHeight: Int
    /**
     * The rotation angle of the image in degrees.
     */
    val rotation: Int
    /**
     * The pixel configuration of the image. <br></br>
     * Example: 565, 8888 etc.
     */
    @JvmField val config: Bitmap.Config

    /**
     * @param realWidth  The width of the unrotated image.
     * @param realHeight The height of the unrotated image.
     * @param config     The pixel configuration.
     * @param rotation   The rotation angle.
     */
    constructor(realWidth: Int, realHeight: Int, config: Bitmap.Config, rotation: Int) {
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.rotation = rotation
        // Swaps for 90 and 270 degrees. For example, realWidth 4000, realHeight 3000 and rotation
        // 90 give width 3000 and height 4000. A rotation of -90 yields -90 here and does not swap.
        if (rotation % 180 == 90) {
            this.width = realHeight
            this.height = realWidth
        } else {
            this.width = realWidth
            this.height = realHeight
        }
        this.config = config
    }

    /**
     * The default pixel configuration is [Bitmap.Config.ARGB_8888] and
     * the rotation is 0.
     *
     * @param width  The width of the unrotated image.
     * @param height The height of the unrotated image.
     */
    constructor(width: Int, height: Int) : this(width, height, Bitmap.Config.ARGB_8888, 0)

    /**
     * @param realWidth  The width of the unrotated image.
     * @param realHeight The height of the unrotated image.
     * @param config     The pixel configuration.
     */
    constructor(realWidth: Int, realHeight: Int, config: Bitmap.Config) : this(realWidth, realHeight, config, 0)

    /**
     * @param width    The width of the unrotated image.
     * @param height   The height of the unrotated image.
     * @param rotation The rotation angle of the image.
     */
    constructor(width: Int, height: Int, rotation: Int) : this(width, height, Bitmap.Config.ARGB_8888, rotation)

    /**
     * This constructor reads out a Parcel to construct a new [ImageSize].
     * It be created by [.CREATOR].
     *
     * @param parcel The parcel that will be read.
     * @see Parcelable
     *
     * @see Parcel
     *
     * @see android.os.Parcel.writeParcelable
     */
    constructor(parcel: Parcel) {
        // Must read in the same order as writeToParcel writes. Changing one order without the
        // other shifts every field. Width and height are taken as stored, not recomputed from
        // rotation.
        realWidth = parcel.readInt()
        realHeight = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        rotation = parcel.readInt()
        config = parcel.readSerializable() as Bitmap.Config
    }

    /**
     * The default pixel configuration is [Bitmap.Config.ARGB_8888] and
     * the rotation is 0.
     *
     * @param size The size of the unrotated image [width, height].
     */
    constructor(size: IntArray) : this(size, Bitmap.Config.ARGB_8888, 0)

    /**
     * @param size     The size of the unrotated image [width, height].
     * @param rotation The rotation angle of the image in degrees.
     */
    constructor(size: IntArray, rotation: Int) : this(size, Bitmap.Config.ARGB_8888, rotation)

    /**
     * @param size     The size of the unrotated image [width, height].
     * @param config   The pixel configuration.
     * @param rotation The rotation angle in degree.
     */
    constructor(size: IntArray, config: Bitmap.Config, rotation: Int) : this(size[0], size[1], config, rotation)

    /**
     * @return 1 if width or height is 0 or less, else the ratio [width] / [height].
     */
    val aspectRatio: Float
        get() = if (isEmpty) 1f else width.toFloat() / height
    /**
     * Overflows Int for large sizes. For example, 50000 x 50000 is 2.5 billion, which is above
     * Int.MAX_VALUE.
     */
    val pixelCount: Int
        get() = width * height

    /**
     * returns if the image has a width or height of 0 or less.
     *
     * @return true if the image has a width or height of 0 or less.
     */
    val isEmpty: Boolean
        get() = width <= 0 || height <= 0

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares this ImageSize to another ImageSize.
     * This returns true if and only if width, height and config of both ImageSizes are the same.
     *
     * @param other any other ImageSize.
     * @return true if they are the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val that = other as ImageSize

        // Rotation and real sizes are not compared. So 4000x3000 at rotation 90 equals 3000x4000
        // at rotation 0 with the same config.
        if (width != that.width) {
            return false
        }
        return if (height != that.height) {
            false
        } else config == that.config
    }

    /**
     * Uses the same fields as equals, so equal sizes always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    /**
     * @see Parcelable.writeToParcel
     */
    override fun writeToParcel(parcel: Parcel,
                               flags: Int) {
        parcel.writeInt(realWidth)
        parcel.writeInt(realHeight)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(rotation)
        // Written as a Serializable enum and read back by readSerializable in the Parcel
        // constructor.
        parcel.writeSerializable(config)
    }

    companion object {
        /**
         * A 0 width, 0 height, ARGB_8888 configuration ImageSize.
         */
        @JvmField
        val EMPTY = ImageSize(0, 0)

        /**
         * This creator is used by Android to recreate the ImageSize from a Parcel.
         *
         * @see android.os.Parcel.writeParcelable
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize?> = object : Parcelable.Creator<ImageSize?> {
            override fun createFromParcel(parcel: Parcel): ImageSize? {
                // Always returns an instance. The nullable type only matches the Creator
                // declaration.
                return ImageSize(parcel)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }
    }
}
