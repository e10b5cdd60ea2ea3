package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import assets.CropAspect
import editor.model.ImageSize
import geometry.PooledRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.backend.layer.base.LayerEventListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The crop of the image (in source pixels), its rotation (in degrees) and horizontal flip, and an
 * optional forced output size. The export renders the crop rect, rotated and flipped. Its layer, the
 * crop handles on the stage, is active while the transform tool is open.
 */
class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsUILayerState(parcel) {

    private var cropRectValue: RectF by SettingDelegate(
        RectF(), RectF::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(CROP_RECT, TRANSFORMATION),
        null, null, null, null, null
    )

    var rotation: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(ROTATION, TRANSFORMATION),
        null, null, null, null, null
    )

    var isHorizontalFlipped: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(HORIZONTAL_FLIP, TRANSFORMATION),
        null, null, null, null, null
    )

    private var forcedWidth: Int by SettingDelegate(
        0, Int::class.javaObjectType, RevertStrategy.NONE, false, emptyArray<String>(), null, null, null, null, null
    )

    private var forcedHeight: Int by SettingDelegate(
        0, Int::class.javaObjectType, RevertStrategy.NONE, false, emptyArray<String>(), null, null, null, null, null
    )

    private var cropAspectValue: CropAspect by SettingDelegate(
        CropAspect.FREE_CROP, CropAspect::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(ASPECT),
        null, null, null, null, null
    )

    /**
     * The chosen crop aspect. Setting a fixed one makes the crop the largest rect of that ratio (as
     * shown, after quarter turns) centred in the source, unless the crop already has that ratio.
     */
    var cropAspect: CropAspect
        get() = cropAspectValue
        set(value) {
            cropAspectValue = value
            updateCrop()
        }

    /** Whether the crop aspect is fixed (not free). */
    fun hasFixedAspect() = !cropAspect.isFreeCrop()

    /** The fixed aspect's width over height in source pixels (as shown, after quarter turns). */
    fun getAspectRatio() = if (isTurned) 1f / cropAspect.aspect() else cropAspect.aspect()

    /** Cuts the crop to a fixed aspect, as choosing it does; a free crop stays. */
    fun updateCrop() {
        if (!hasFixedAspect()) return
        val source = getStateModel(EditorShowState::class.java).getSourceRect(PooledRect.obtain())
        val crop = obtainCropRect()
        val ratio = getAspectRatio()
        if (!source.isEmpty && abs(crop.width() / crop.height() - ratio) > ASPECT_TOLERANCE) {
            val rect = PooledRect.generateCenteredRect(ratio.toDouble(), 1.0, source.width().toDouble(), source.height().toDouble())
            rect.offset(source.left, source.top)
            setCropRect(rect)
            rect.recycle()
        }
        crop.recycle()
        source.recycle()
    }

    /** Whether the rotation is an odd number of quarter turns, so the crop is shown sideways. */
    val isTurned: Boolean get() = (rotation / 90f).roundToInt() % 2 != 0

    /** An output size that replaces the crop size; [isEnabled] when both sides are set. */
    val forcedSize = ForcedSize()

    inner class ForcedSize {
        val isEnabled: Boolean get() = forcedWidth > 0 && forcedHeight > 0

        fun width() = forcedWidth

        fun height() = forcedHeight

        fun set(width: Int, height: Int) {
            forcedWidth = width
            forcedHeight = height
        }
    }

    /** A pooled copy of the crop rect (the whole source while none is set); the caller recycles it. */
    fun obtainCropRect(): PooledRect = PooledRect.obtain(cropRectValue).also {
        if (it.isEmpty) getStateModel(EditorShowState::class.java).getSourceRect(it)
    }

    fun setCropRect(rect: RectF) {
        cropRectValue = RectF(rect)
    }

    /** Sets the crop to [rect] mapped back through [matrix], e.g. a rect on the stage through the stage's transformation. */
    fun setCropRectTransformed(matrix: TransformMatrix, rect: RectF) {
        val crop = PooledRect.obtain()
        matrix.createInverted().also { it.mapRect(crop, rect) }.recycle()
        setCropRect(crop)
        crop.recycle()
    }

    /** Rotation and flip of the crop about its centre. */
    fun getTransformation(): TransformMatrix {
        val crop = obtainCropRect()
        return TransformMatrix.obtain().apply {
            if (isHorizontalFlipped) postScale(-1f, 1f, crop.centerX(), crop.centerY())
            postRotate(rotation, crop.centerX(), crop.centerY())
            crop.recycle()
        }
    }

    /** The crop rect mapped by [matrix] (its bounds), as a pooled rect. */
    fun getCropRect(matrix: TransformMatrix?): PooledRect {
        val rect = obtainCropRect()
        matrix?.mapRect(rect)
        return rect
    }

    /** Sets [rect] to the rendered crop area (the crop rect rotated and flipped) and returns it. */
    fun transformRect(rect: PooledRect): PooledRect {
        val matrix = getTransformation()
        val crop = obtainCropRect()
        rect.set(crop)
        crop.recycle()
        matrix.mapRect(rect)
        matrix.recycle()
        return rect
    }

    /** The size of the export: the forced size, or the size of the rendered crop area. */
    fun getExportSize(): ImageSize {
        if (forcedSize.isEnabled) return ImageSize(forcedWidth, forcedHeight)
        val rect = transformRect(PooledRect.obtain())
        return ImageSize(rect.width().roundToInt(), rect.height().roundToInt()).also { rect.recycle() }
    }

    /**
     * True when no configured crop aspect is free and the crop's ratio (as shown, after quarter
     * turns) is none of them, e.g. a 16 : 9 image where only 1 : 1 is configured.
     */
    val isCropUnmatched: Boolean
        get() {
            val aspects = getSettingsModel(AssetConfig::class.java).getAssetMapFor(CropAspect::class.java)
            if (aspects.any { it.isFreeCrop() }) return false
            val rect = obtainCropRect()
            val ratio = if (isTurned) rect.height() / rect.width() else rect.width() / rect.height()
            rect.recycle()
            return aspects.none { abs(it.aspect() - ratio) <= ASPECT_TOLERANCE }
        }

    override fun getLayerName(): String? = null
    override fun isInteractive() = true
    override fun createLayer(): LayerEventListener = CropOverlayLayer(stateHandler!!)

    companion object {
        /** How far a crop's width over height may be from an aspect's and still match it. */
        const val ASPECT_TOLERANCE = 0.01f
        const val TRANSFORMATION = "TransformSettings.TRANSFORMATION"
        const val CROP_RECT = "TransformSettings.CROP_RECT"
        const val ROTATION = "TransformSettings.ROTATION"
        const val HORIZONTAL_FLIP = "TransformSettings.HORIZONTAL_FLIP"
        const val ASPECT = "TransformSettings.ASPECT"

        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
