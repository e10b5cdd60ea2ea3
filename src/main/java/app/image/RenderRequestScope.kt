package app.image

import core.ObjectPool
import geometry.PooledRect
import geometry.TransformMatrix
import pool.Poolable
import pooling.PoolScope
import kotlin.math.roundToInt

/**
 * A render request: the region of the image to render ([filter], in image pixels), the scale of
 * the output, whether it is mirrored, and the transformation of the crop. A request without a
 * region is the empty (preview) request.
 */
class RenderRequestScope : ImageBuilder, ImageInfo {

    private val region: PooledRect = PooledRect.permanent()
    private val transformation: TransformMatrix = TransformMatrix.permanent()
    private var empty = true
    private var scale = 1f
    private var sourceSample = 1f
    private var rotationValue = 0f
    var isMirrored = false
    private var parentLink: Poolable? = null

    override fun setFilter(filter: PooledRect): ImageBuilder {
        region.set(filter)
        empty = false
        return this
    }

    override fun setMirrored(mirrored: Boolean): ImageBuilder {
        isMirrored = mirrored
        return this
    }

    override fun setScale(scale: Float): ImageBuilder {
        this.scale = scale
        return this
    }

    /**
     * Makes this the preview request of [region] at [scale]: it stays empty (a preview, which runs
     * the preview chain and may be cached) but renders that region at that size.
     */
    fun setPreviewRegion(region: android.graphics.RectF, scale: Float): RenderRequestScope {
        this.region.set(region)
        this.scale = scale
        return this
    }

    /** Sets the region (in image pixels) and keeps whether the request is a preview. */
    fun setRegion(region: android.graphics.RectF): RenderRequestScope = also { this.region.set(region) }

    /** Renders every [sample]th pixel of the request's scale (2 = half the width and height). */
    fun setSourceSample(sample: Float): RenderRequestScope = also { sourceSample = sample }

    override fun build(): ImageInfo = this

    override fun getFilter(): PooledRect = region

    override fun getWidth(): Int = (region.width() / (scale * sourceSample)).roundToInt()

    override fun getHeight(): Int = (region.height() / (scale * sourceSample)).roundToInt()

    override fun isEmpty(): Boolean = empty

    override fun getCropRect(): TransformMatrix = transformation

    override fun getRotation(): Float = rotationValue

    fun copyFrom(other: ImageInfo) {
        empty = other.isEmpty
        region.set(other.filter)
        transformation.set(other.cropRect)
        rotationValue = other.rotation
        if (other is RenderRequestScope) {
            scale = other.scale
            sourceSample = other.sourceSample
            isMirrored = other.isMirrored
        } else {
            scale = if (other.width > 0) region.width() / other.width else 1f
            sourceSample = 1f
        }
    }

    override fun equals(other: Any?): Boolean =
        other is RenderRequestScope && other.empty == empty && other.region == region &&
            other.scale * other.sourceSample == scale * sourceSample && other.isMirrored == isMirrored && other.transformation == transformation

    override fun hashCode(): Int = region.hashCode() * 31 + (scale * sourceSample).hashCode()

    override fun getParent(): Poolable? = parentLink

    override fun setParent(parent: Poolable?) {
        parentLink = parent
    }

    override fun cleanup() {
        empty = true
        region.setEmpty()
        transformation.reset()
        scale = 1f
        sourceSample = 1f
        rotationValue = 0f
        isMirrored = false
    }

    override fun recycle() = release(this)

    fun release() = recycle()

    companion object : ObjectPool<RenderRequestScope>(32, { RenderRequestScope() }) {
        /** An empty request. */
        @JvmStatic
        override fun acquire(): RenderRequestScope = super.acquire()

        /** A new request asking the same as [dependOn]. */
        @JvmStatic
        fun obtain(dependOn: ImageInfo): RenderRequestScope = acquire().also { it.copyFrom(dependOn) }

        /** An empty request that is recycled with [scope]. */
        @JvmStatic
        fun obtain(scope: PoolScope): RenderRequestScope = scope.add(acquire())
    }
}
