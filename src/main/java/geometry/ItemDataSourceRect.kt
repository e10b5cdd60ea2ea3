package geometry

import android.graphics.RectF

/**
 * A rect relative to an image (0..1 on each side; a quarter-turned crop may reach beyond), with
 * the image's width over height.
 */
class ItemDataSourceRect(
    private val left: Double,
    private val top: Double,
    private val right: Double,
    private val bottom: Double,
    val aspect: Float,
) {
    fun relativeLeft() = left
    fun relativeTop() = top
    fun relativeRight() = right
    fun relativeBottom() = bottom
    fun relativeWidth() = right - left
    fun relativeHeight() = bottom - top
    fun relativeCenterX() = (left + right) / 2.0
    fun relativeCenterY() = (top + bottom) / 2.0

    /** The same rect in the pixels of [image]. */
    fun toImageRect(image: RectF) = RectF(
        (image.left + left * image.width()).toFloat(), (image.top + top * image.height()).toFloat(),
        (image.left + right * image.width()).toFloat(), (image.top + bottom * image.height()).toFloat(),
    )
}
