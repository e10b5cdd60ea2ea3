/*
 * Keeps a sprite's centre, size and rotation in image pixels as the single stored form; every
 * relative and screen property converts on each read and write. setTransformation must come first,
 * because it sets both the image-to-screen matrix and its inverse, which screen writes go through,
 * and the image size that relative values scale by. Instances come from POOL.obtain and go back
 * through recycle.
 */
package ly.img.android.pesdk.utils

import core.ObjectPool
import geometry.TransformMatrix
import pool.Poolable

/**
 * A sprite's centre, size and rotation, held in image pixels (source) and read or written as
 * well in screen pixels, through the image-to-screen transformation, and relative to the image:
 * positions as parts of its width and height, sizes as parts of its smaller side. The text width
 * is the sprite's width.
 */
class SpriteVector : Poolable {
    private var parent: Poolable? = null
    private val transformation = TransformMatrix.permanent()
    private val inverse = TransformMatrix.permanent()
    /**
     * Shared scratch array: screenPoint returns it, so screenX and screenY each map the point
     * again rather than keep the result.
     */
    private val point = FloatArray(2)
    /**
     * Defaults of 1 keep the relative getters from dividing by zero before setTransformation.
     */
    private var imageWidth = 1f
    private var imageHeight = 1f

    var sourceX = 0f
    var sourceY = 0f
    var sourceWidth = 0f
    var sourceHeight = 0f
    var sourceRotation = 0f

    /** Sets the image-to-screen transformation (none: identity) and the image size. */
    fun setTransformation(matrix: TransformMatrix?, width: Int, height: Int) {
        if (matrix == null) transformation.reset() else transformation.set(matrix)
        // The inverse is recomputed at each set, so screen setters always undo the current matrix.
        transformation.invert(inverse)
        imageWidth = width.toFloat()
        imageHeight = height.toFloat()
    }

    /**
     * Sizes are relative to the shorter side: on a 2000 × 1000 image a relative width of 0.5 is
     * 500 pixels.
     */
    private val minImageSide get() = minOf(imageWidth, imageHeight)

    fun setRelative(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        // Positions scale by their own axis: x 0.25 on a 2000-pixel-wide image is 500.
        sourceX = x * imageWidth
        sourceY = y * imageHeight
        sourceWidth = width * minImageSide
        sourceHeight = height * minImageSide
        sourceRotation = rotation
    }

    val relativeX get() = sourceX / imageWidth
    val relativeY get() = sourceY / imageHeight
    var relativeWidth
        get() = sourceWidth / minImageSide
        set(value) { sourceWidth = value * minImageSide }
    val relativeHeight get() = sourceHeight / minImageSide
    /**
     * Delegates to relativeWidth, so the text width and the width are one value.
     */
    var relativeTextWidth by ::relativeWidth

    fun setSourceTextWidth(width: Float) {
        sourceWidth = width
    }

    private fun screenPoint(): FloatArray {
        point[0] = sourceX
        point[1] = sourceY
        transformation.mapPoints(point)
        return point
    }

    val screenX get() = screenPoint()[0]
    val screenY get() = screenPoint()[1]
    var screenWidth
        get() = transformation.mapRadius(sourceWidth)
        set(value) { sourceWidth = inverse.mapRadius(value) }
    var screenHeight
        get() = transformation.mapRadius(sourceHeight)
        set(value) { sourceHeight = inverse.mapRadius(value) }
    var screenRotation
        get() = transformation.mapRotation(sourceRotation)
        set(value) { sourceRotation = inverse.mapRotation(value) }
    var screenTextWidth by ::screenWidth

    fun setScreenPosition(x: Float, y: Float) {
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        sourceX = point[0]
        sourceY = point[1]
    }

    fun translateScreen(dx: Float, dy: Float) = setScreenPosition(screenX + dx, screenY + dy)

    /**
     * The defaults are read before setScreenPosition changes the source point, so an omitted
     * rotation keeps the current screen rotation.
     */
    fun setScreenTransform(x: Float = screenX, y: Float = screenY, rotation: Float = screenRotation) {
        setScreenPosition(x, y)
        screenRotation = rotation
    }

    /**
     * The sizes are set after position and rotation, each through the inverse matrix.
     */
    fun setScreen(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        setScreenTransform(x, y, rotation)
        screenWidth = width
        screenHeight = height
    }

    override fun getParent(): Poolable? = parent

    override fun setParent(parent: Poolable?) {
        this.parent = parent
    }

    override fun recycle() = POOL.release(this)

    /**
     * obtain hands out an instance from the pool's acquire.
     */
    object POOL : ObjectPool<SpriteVector>(100, { SpriteVector() }) {
        @JvmStatic
        fun obtain(): SpriteVector = acquire()
    }
}
