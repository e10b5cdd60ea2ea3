package assets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.min

/**
 * A frame laid around the crop area. Its image is a border drawn in nine cells (a third of the
 * image each way): the corners keep their shape, the edges stretch along the sides and the
 * middle is left out. [None] stands for no frame and has no image.
 */
class FrameAsset : AssetDefinition {

    override val configType: Class<FrameAsset> get() = FrameAsset::class.java

    val frameSource: ImageSource?
    /** The border width the frame starts with, relative to the shorter side of the crop. */
    val defaultScale: Float
    val groupId: Int
    /** The crop aspect the frame is made for, or null if it fits any. */
    val cropAspect: CropAspect?
    /** Drawn at [defaultScale] only; its width can't be changed. */
    val isFixedSize: Boolean
    /** Fits only the ratio it was made for, which no crop aspect describes. */
    val isRatioLocked: Boolean
    /** Still read from saved edits, but not offered any more. */
    val isDeprecated: Boolean

    @JvmOverloads
    constructor(
        id: String, frameSource: ImageSource?, defaultScale: Float, groupId: Int = -1, cropAspect: CropAspect? = null,
        isFixedSize: Boolean = false, isRatioLocked: Boolean = false, isDeprecated: Boolean = false
    ) : super(id) {
        this.frameSource = frameSource
        this.defaultScale = defaultScale
        this.groupId = groupId
        this.cropAspect = cropAspect
        this.isFixedSize = isFixedSize
        this.isRatioLocked = isRatioLocked
        this.isDeprecated = isDeprecated
    }

    constructor(parcel: Parcel) : super(parcel) {
        frameSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        defaultScale = parcel.readFloat()
        groupId = parcel.readInt()
        cropAspect = parcel.readParcelable(CropAspect::class.java.classLoader)
        isFixedSize = parcel.readByte().toInt() != 0
        isRatioLocked = parcel.readByte().toInt() != 0
        isDeprecated = parcel.readByte().toInt() != 0
    }

    fun isNone() = id == None.id

    /** A frame other than [None] without an image can't be drawn. */
    fun isInvalid() = frameSource == null && !isNone()

    fun isUnsupportedBy(aspect: CropAspect?) = cropAspect != null && cropAspect != aspect

    /**
     * Draws the frame around [rect] into [canvas], whose origin is the top left of [region] (both in
     * the same coordinates); the border is [scale] times the shorter side of [rect] wide.
     */
    fun draw(canvas: Canvas, rect: RectF, region: RectF, scale: Float) {
        val bitmap = frameSource?.getBitmap() ?: return
        val border = scale * min(rect.width(), rect.height())
        val xs = floatArrayOf(rect.left, rect.left + border, rect.right - border, rect.right)
        val ys = floatArrayOf(rect.top, rect.top + border, rect.bottom - border, rect.bottom)
        val sx = intArrayOf(0, bitmap.width / 3, bitmap.width - bitmap.width / 3, bitmap.width)
        val sy = intArrayOf(0, bitmap.height / 3, bitmap.height - bitmap.height / 3, bitmap.height)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        canvas.save()
        canvas.translate(-region.left, -region.top)
        for (row in 0..2) for (column in 0..2) {
            if (row == 1 && column == 1) continue
            canvas.drawBitmap(
                bitmap, Rect(sx[column], sy[row], sx[column + 1], sy[row + 1]),
                RectF(xs[column], ys[row], xs[column + 1], ys[row + 1]), paint
            )
        }
        canvas.restore()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(frameSource, flags)
        dest.writeFloat(defaultScale)
        dest.writeInt(groupId)
        dest.writeParcelable(cropAspect, flags)
        dest.writeByte(if (isFixedSize) 1 else 0)
        dest.writeByte(if (isRatioLocked) 1 else 0)
        dest.writeByte(if (isDeprecated) 1 else 0)
    }

    companion object {
        @JvmField
        val None = FrameAsset("imgly_frame_none", null, 0f)

        @JvmField
        val CREATOR: Parcelable.Creator<FrameAsset> = object : Parcelable.Creator<FrameAsset> {
            override fun createFromParcel(source: Parcel) = FrameAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameAsset>(size)
        }
    }
}
