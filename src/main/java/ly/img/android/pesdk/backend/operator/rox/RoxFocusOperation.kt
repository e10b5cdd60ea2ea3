/*
 * Blurs the requested image region with the blur program that matches the focus mode, or returns
 * the plain source when focus is off. doOperation first copies the source rectangle into tempRect.
 * prepareSourceTexture then fills sourceVirtualMipMapTexture with up to eight copies of the padded
 * source, each sampled at twice the step of the one before, and sizes frameBufferTexture to the
 * request. Each draw method runs its program twice: once from the source levels into the matching
 * levels of preStepVirtualMipMapTexture, then from those levels into frameBufferTexture, which
 * doOperation returns. The rectangle, point buffer and level textures live in fields and are
 * reused on every call, so these steps must run in this order.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.PooledRect
import geometry.TransformMatrix
import programs.GlProgramGaussianBlur
import programs.GlProgramLinearBlur
import gl.effect.LinearBlurProgram
import gl.effect.RadialBlurProgram
import app.image.ImageInfo
import app.image.RenderRequestScope
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.utils.TransformedVector
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import opengl.GlVirtualMipMapTexture
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps one instance of each blur program and three render targets, all built through SetupInit,
 * so a render reuses the same GL objects instead of creating new ones.
 */
open class RoxFocusOperation : RoxGlOperation() {

    /**
     * Radial mode uses this program, which takes a centre, an inner size and a gradient width.
     */
    val radialBlurProgram : RadialBlurProgram by
    SetupInit { RadialBlurProgram() }
    /**
     * Linear mode uses this program, which takes a start and an end point but no size uniforms.
     */
    val linearBlurProgram : GlProgramLinearBlur by
    SetupInit { GlProgramLinearBlur() }
    /**
     * Mirrored mode uses this program, which takes both the two points of a line and the size and
     * gradient values.
     */
    val mirroredBlurProgram : LinearBlurProgram by
    SetupInit { LinearBlurProgram() }
    /**
     * Gaussian mode uses this program, which gets only the region and the blur radius and no focus
     * geometry.
     */
    val gaussianBlurProgram : GlProgramGaussianBlur by
    SetupInit { GlProgramGaussianBlur() }

    /**
     * The source pyramid. prepareSourceTexture fills its levels, and the first pass of every draw
     * method reads from it.
     */
    val sourceVirtualMipMapTexture : GlVirtualMipMapTexture by SetupInit {
        GlVirtualMipMapTexture()
    }
    /**
     * Holds the first-pass output. Every draw method copies index, offset, layer and level into it
     * from the source pyramid, so both pyramids share the same level layout.
     */
    val preStepVirtualMipMapTexture : GlVirtualMipMapTexture by SetupInit {
        GlVirtualMipMapTexture()
    }
    /**
     * The final output target. prepareSourceTexture sizes it to the request, and the second pass
     * of every draw method renders into it.
     */
    private val frameBufferTexture : GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    /**
     * State lookups are lazy because stateHandler is only read the first time a value is needed.
     */
    private val showState : EditorShowState by lazy { stateHandler[EditorShowState::class.java] }
    val focusSettings : FocusSettings by lazy { stateHandler[FocusSettings::class.java] }

    /**
     * Scratch space for two x/y points. The mirrored and linear draws overwrite it before each
     * use, so it carries nothing from one call to the next.
     */
    private val cornerPoints = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * Obtained once and kept for the life of the operation. doOperation fills it with the source
     * rectangle, and prepareSourceTexture and every setUniformRegion call read it back.
     */
    private val tempRect = PooledRect.obtain()

    /**
     * The result is frameBufferTexture for all blur modes, so the caller receives the same texture
     * object on each call. Its contents are replaced by the next call.
     */
    override fun doOperation(requested: ImageInfo): GlTexture {
        val mode = focusSettings.focusMode
        // With focus off, no program runs and no level texture is touched. The source is fetched
        // through a short-lived scope, which is recycled before the texture is returned.
        if (mode == FocusSettings.Mode.NO_FOCUS) {
            val scope = RenderRequestScope.obtain(requested)
            val requestSourceAsTexture = requestSourceAsTexture(scope)
            scope.recycle()

            return requestSourceAsTexture
        }


        // The focus values are parts of the whole source (in source pixels, like the request), as
        // FocusLayer and saved edits (image-relative) give them, so a crop keeps them in place.
        showState.getSourceRect(tempRect)
        // This call must come after getSourceRect, because the blurMapSize inside it uses
        // tempRect's size. It must also come before the draw call, which samples the levels it
        // fills and binds the frame buffer it sizes.
        prepareSourceTexture(requested)

        // No matrix is passed, only tempRect's width and height. The draw methods later read the
        // focus values back from tVec as destination position, radii and rotation.
        val tVec = TransformedVector.obtain().apply {
            setTransformationFloat(null, tempRect.width(), tempRect.height())
        }

        // The argument order fixes the mapping: the inner radius becomes destinationRadiusXRaw and
        // the outer radius becomes destinationRadiusYRaw. The draw methods depend on this mapping.
        tVec.setSourceDouble(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.clampedInnerRadius,
            focusSettings.clampedOuterRadius,
            focusSettings.focusAngle
        )

        // Blur strength scales with a twentieth of the shorter source side. Example: a 2000 by
        // 1500 rectangle gives 75, and an intensity of 0.5 gives a blurSize of 1 + 37.5 = 38.5. An
        // intensity of 0 still gives 1.
        val size = min(tempRect.width(), tempRect.height()) / 20
        val blurSize = (1 + focusSettings.intensity * size)

        // All four draw methods read the source pyramid and write frameBufferTexture. Only the
        // radial, linear and mirrored blurs take tVec.
        when (mode) {
            FocusSettings.Mode.RADIAL -> drawRadialBlur(blurSize, requested.filter, tVec)
            FocusSettings.Mode.LINEAR -> drawLinearBlur(blurSize, requested.filter, tVec)
            FocusSettings.Mode.MIRRORED -> drawMirroredBlur(blurSize, requested.filter, tVec)
            FocusSettings.Mode.GAUSSIAN -> drawGaussianBlur(blurSize, requested.filter)
            FocusSettings.Mode.NO_FOCUS -> throw IllegalStateException()
        }
        // tVec is pooled, so it is handed back once the draw has read its values.
        tVec.recycle()

        return frameBufferTexture
    }

    override val estimatedMemoryConsumptionFactor : Float = 2f

    override fun glSetup() = true

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Sets the program uniforms from the focus geometry, renders the first pass into
     * preStepVirtualMipMapTexture one level at a time, and then composes the final pass into
     * frameBufferTexture. regionRect is the requested filter rectangle, and tempRect is the whole
     * source rectangle.
     */
    fun drawRadialBlur(blurSize : Float, regionRect : PooledRect, scaleContext : TransformedVector) {
        val centerX = scaleContext.destinationPositionRawX
        val centerY = scaleContext.destinationPositionRawY
        val innerRadius = scaleContext.destinationRadiusXRaw
        // The gradient width is the outer radius minus the inner one. Example: an inner radius of
        // 100 and an outer radius of 250 give 150.
        val outerRadius = scaleContext.destinationRadiusYRaw - scaleContext.destinationRadiusXRaw

        // The texture count must match sourceVirtualMipMapTexture.count, because that pyramid is
        // the input of the first pass.
        radialBlurProgram.setupVirtualTexture(
            textureType = GlVirtualMipMapTexture.RenderMode.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTexture.count
        )
        radialBlurProgram.useProgram()
        // layer and level carry the request width and height, as set in prepareSourceTexture.
        radialBlurProgram.setUniformRegion(regionRect, tempRect, sourceVirtualMipMapTexture.layer, sourceVirtualMipMapTexture.level)
        radialBlurProgram.setTexSize(sourceVirtualMipMapTexture.layer.toFloat(), sourceVirtualMipMapTexture.level.toFloat())
        radialBlurProgram.setBlurRadiusRelative(blurSize)
        radialBlurProgram.setSizeRelative(innerRadius)
        radialBlurProgram.setGradientSizeRelative(outerRadius)
        radialBlurProgram.setStartPositionRelative(centerX, centerY)

        // Copies the layout of the source pyramid, so the first pass writes a level of the same
        // size for every level it reads.
        preStepVirtualMipMapTexture.run {
            index = sourceVirtualMipMapTexture.index
            offset = sourceVirtualMipMapTexture.offset
            // Number of downscaled levels, limited to the eight available slots.
            count = 8.coerceAtMost(
                ceil(
                    log2(
                        (
                            ((1 shl offset) * index + max(
                                sourceVirtualMipMapTexture.layer,
                                sourceVirtualMipMapTexture.level
                            )) / (GlTexture.maxTextureSize / 2.0)
                            ).coerceAtLeast(1.0)
                    )
                ).toInt() + 1
            )
            layer = sourceVirtualMipMapTexture.layer
            level = sourceVirtualMipMapTexture.level
        }

        // truncated is true when more halvings were asked for than levels exist. Example: an
        // offset of 5 with a count of 3 is truncated, so the last level must cover the remaining
        // halvings on its own.
        val truncated = preStepVirtualMipMapTexture.offset > preStepVirtualMipMapTexture.count
        for (step in 0 until preStepVirtualMipMapTexture.count) {
            // Level n samples every 2^n source pixels, so levels 0, 1 and 2 use steps of 1, 2 and
            // 4.
            val sampleWidth = 1 shl step
            val isLastStep = truncated && step == preStepVirtualMipMapTexture.count - 1
            // Non-final levels pad by index pixels. The last truncated level scales that padding
            // up by the missing halvings. Example: offset 5, index 5 and step 2 give (1 shl 3) * 5
            // = 40, against 5 on the other levels.
            val offset = if (isLastStep) (1 shl (preStepVirtualMipMapTexture.offset - step)) * preStepVirtualMipMapTexture.index else preStepVirtualMipMapTexture.index
            val drawSize = offset * 2

            // Each level is its downscaled request size plus padding on both sides. Example: a
            // layer of 4000 with a padding of 5 at step 1 gives 10 + 4000 / 2 = 2010. The value is
            // never below 1.
            val xRes = (drawSize + preStepVirtualMipMapTexture.layer / sampleWidth).coerceAtLeast(1)
            val yRes = (drawSize + preStepVirtualMipMapTexture.level / sampleWidth).coerceAtLeast(1)
            // indices holds four ints per level in the order width, height, padding and twice the
            // padding. Slot n starts at n * 4.
            preStepVirtualMipMapTexture.indices[step * 4] = xRes
            preStepVirtualMipMapTexture.indices[step * 4 + 1] = yRes
            preStepVirtualMipMapTexture.indices[step * 4 + 2] = offset
            preStepVirtualMipMapTexture.indices[step * 4 + 3] = drawSize

            val glFrameBufferTexture = (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture)
            when {
                // A pyramid with a single level uses a trilinear mipmap filter, and the last
                // truncated level uses LINEAR_MIPMAP_NEAREST. Every other level samples with plain
                // GL_LINEAR.
                preStepVirtualMipMapTexture.count == 1 -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                isLastStep -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
            }

            (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).setSize(xRes, yRes)
            // A failed level is printed and then skipped, and the loop goes on to the next level.
            // The finally block unbinds the level even when an exception is thrown.
            try {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).bind(
                    true,
                    0
                )
                val stepInfo = GlVirtualMipMapTexture.StepInfo.acquire()
                stepInfo.apply {
                    this.xRes = xRes
                    this.yRes = yRes
                    // The padding in source pixels is the level's padding times its sample step.
                    // Example: a padding of 5 at step 2 covers 20 source pixels on each side.
                    offsetTop = offset * sampleWidth
                    offsetLeft = offsetTop
                    offsetRight = offsetTop
                    offsetBottom = offsetTop
                    sourceSample = sampleWidth.toFloat()
                    // The same padding is expressed as a fraction of the level texture. Example: 5
                    // / 2010 ≈ 0.0025 of the width.
                    relativeOffsetTop = offset / yRes.toFloat()
                    relativeOffsetLeft = offset / xRes.toFloat()
                    relativeOffsetRight = relativeOffsetLeft
                    relativeOffsetBottom = relativeOffsetTop
                }
                radialBlurProgram.setOffset(
                    stepInfo.relativeOffsetLeft,
                    stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom
                )
                radialBlurProgram.setInputTexture(sourceVirtualMipMapTexture)
                // The first pass reads the source pyramid along (0.5, 0.5). The final pass uses
                // (-0.5, 0.5), which is perpendicular to it.
                radialBlurProgram.setDelta(0.5f, 0.5f)
                radialBlurProgram.blit()
                stepInfo.recycle()
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).unbind()
            }
        }

        // Copies the last real level into every unused slot up to eight. Without this, slots past
        // count would keep the values from an earlier render.
        for (step in preStepVirtualMipMapTexture.count until 8) {
            preStepVirtualMipMapTexture.indices[step * 4] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4]
            preStepVirtualMipMapTexture.indices[step * 4 + 1] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 1]
            preStepVirtualMipMapTexture.indices[step * 4 + 2] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 2]
            preStepVirtualMipMapTexture.indices[step * 4 + 3] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 3]
        }

        // The final pass writes into the output, so the padding is zero and the input is the
        // first-pass pyramid.
        try {
            frameBufferTexture.bind(true, 0)
            radialBlurProgram.setOffset(0f, 0f, 0f, 0f)
            radialBlurProgram.setInputTexture(preStepVirtualMipMapTexture)
            // The second direction is perpendicular to the first-pass delta.
            radialBlurProgram.setDelta(-0.5f, 0.5f)
            radialBlurProgram.blit()
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.unbind()
        }
    }

    /**
     * Follows the same two-pass flow as drawRadialBlur. The difference is that the focus centre
     * and rotation first become the two end points of a line.
     */
    fun drawMirroredBlur(blurSize : Float, regionRect : PooledRect, scaleContext : TransformedVector) {
        val centerX = scaleContext.destinationPositionRawX
        val centerY = scaleContext.destinationPositionRawY
        val innerRadius = scaleContext.destinationRadiusXRaw
        val outerRadius = scaleContext.destinationRadiusYRaw - scaleContext.destinationRadiusXRaw
        val rotation = scaleContext.destinationRotationRaw

        // Builds a horizontal segment through the centre, reaching 1000 units to each side.
        cornerPoints[0] = centerX - 1000f
        cornerPoints[1] = centerY
        cornerPoints[2] = centerX + 1000f
        cornerPoints[3] = centerY

        // Rotating both points about the centre turns the segment to the focus angle. The pooled
        // matrix is recycled straight after use.
        TransformMatrix.obtain().apply {
            setRotate(rotation, centerX, centerY)
            mapPoints(cornerPoints)
            recycle()
        }

        mirroredBlurProgram.setupVirtualTexture(
            textureType = GlVirtualMipMapTexture.RenderMode.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTexture.count
        )
        mirroredBlurProgram.useProgram()
        mirroredBlurProgram.setUniformRegion(regionRect, tempRect, sourceVirtualMipMapTexture.layer, sourceVirtualMipMapTexture.level)
        mirroredBlurProgram.setTexSize(sourceVirtualMipMapTexture.layer.toFloat(), sourceVirtualMipMapTexture.level.toFloat())
        mirroredBlurProgram.setBlurRadiusRelative(blurSize)
        mirroredBlurProgram.setSizeRelative(innerRadius)
        mirroredBlurProgram.setGradientSizeRelative(outerRadius)
        // Both points come from the rotated segment, so the program gets a line direction as well
        // as the inner size and gradient.
        mirroredBlurProgram.setStartPositionRelative(cornerPoints[0], cornerPoints[1])
        mirroredBlurProgram.setEndPositionRelative(cornerPoints[2], cornerPoints[3])

        // Copies the source layout into the first-pass pyramid, just as drawRadialBlur does.
        preStepVirtualMipMapTexture.run {
            index = sourceVirtualMipMapTexture.index
            offset = sourceVirtualMipMapTexture.offset
            count = 8.coerceAtMost(
                ceil(
                    log2(
                        (
                            ((1 shl offset) * index + max(
                                sourceVirtualMipMapTexture.layer,
                                sourceVirtualMipMapTexture.level
                            )) / (GlTexture.maxTextureSize / 2.0)
                            ).coerceAtLeast(1.0)
                    )
                ).toInt() + 1
            )
            layer = sourceVirtualMipMapTexture.layer
            level = sourceVirtualMipMapTexture.level
        }

        // The truncation rule and the level padding match the radial pass. Example: an offset of 5
        // with a count of 3 makes level 2 pad by 40.
        val truncated = preStepVirtualMipMapTexture.offset > preStepVirtualMipMapTexture.count
        for (step in 0 until preStepVirtualMipMapTexture.count) {
            val sampleWidth = 1 shl step
            val isLastStep = truncated && step == preStepVirtualMipMapTexture.count - 1
            val offset = if (isLastStep) (1 shl (preStepVirtualMipMapTexture.offset - step)) * preStepVirtualMipMapTexture.index else preStepVirtualMipMapTexture.index
            val drawSize = offset * 2

            val xRes = (drawSize + preStepVirtualMipMapTexture.layer / sampleWidth).coerceAtLeast(1)
            val yRes = (drawSize + preStepVirtualMipMapTexture.level / sampleWidth).coerceAtLeast(1)
            preStepVirtualMipMapTexture.indices[step * 4] = xRes
            preStepVirtualMipMapTexture.indices[step * 4 + 1] = yRes
            preStepVirtualMipMapTexture.indices[step * 4 + 2] = offset
            preStepVirtualMipMapTexture.indices[step * 4 + 3] = drawSize

            // The filter choice follows the same three cases as in drawRadialBlur.
            val glFrameBufferTexture = (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture)
            when {
                preStepVirtualMipMapTexture.count == 1 -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                isLastStep -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
            }

            (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).setSize(xRes, yRes)
            try {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).bind(true, 0)
                val stepInfo = GlVirtualMipMapTexture.StepInfo.acquire()
                stepInfo.apply {
                    this.xRes = xRes
                    this.yRes = yRes
                    offsetTop = offset * sampleWidth
                    offsetLeft = offsetTop
                    offsetRight = offsetTop
                    offsetBottom = offsetTop
                    sourceSample = sampleWidth.toFloat()
                    relativeOffsetTop = offset / yRes.toFloat()
                    relativeOffsetLeft = offset / xRes.toFloat()
                    relativeOffsetRight = relativeOffsetLeft
                    relativeOffsetBottom = relativeOffsetTop
                }
                mirroredBlurProgram.setOffset(
                    stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom
                )
                // The first pass uses delta (0.5, 0.5), and the final pass below uses the
                // perpendicular (-0.5, 0.5).
                mirroredBlurProgram.setDelta(0.5f, 0.5f)
                mirroredBlurProgram.setInputTexture(sourceVirtualMipMapTexture)
                mirroredBlurProgram.blit()
                stepInfo.recycle()
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).unbind()
            }
        }

        // Unused slots up to eight repeat the last real level, as in drawRadialBlur.
        for (step in preStepVirtualMipMapTexture.count until 8) {
            preStepVirtualMipMapTexture.indices[step * 4] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4]
            preStepVirtualMipMapTexture.indices[step * 4 + 1] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 1]
            preStepVirtualMipMapTexture.indices[step * 4 + 2] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 2]
            preStepVirtualMipMapTexture.indices[step * 4 + 3] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 3]
        }

        // The output is written with zero padding, using the first-pass pyramid as input.
        try {
            frameBufferTexture.bind(true, 0)
            mirroredBlurProgram.setOffset(0f, 0f, 0f, 0f)
            mirroredBlurProgram.setDelta(-0.5f, 0.5f)
            mirroredBlurProgram.setInputTexture(preStepVirtualMipMapTexture)
            mirroredBlurProgram.blit()
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.unbind()
        }
    }

    /**
     * Follows the same two-pass flow as drawRadialBlur. The program gets only two points, whose
     * distance is the gradient width and whose direction is turned by the focus angle.
     */
    fun drawLinearBlur(blurSize : Float, regionRect : PooledRect, scaleContext : TransformedVector) {
        val centerX = scaleContext.destinationPositionRawX
        val centerY = scaleContext.destinationPositionRawY
        val angle = scaleContext.destinationRotationRaw
        // The outer radius minus the inner one. Example: radii of 100 and 250 give a gradient
        // width of 150.
        val nativeWidth = scaleContext.destinationRadiusYRaw - scaleContext.destinationRadiusXRaw

        // The start point is the centre. Before rotation, the end point lies nativeWidth straight
        // above it, at y minus the width.
        cornerPoints[0] = centerX
        cornerPoints[1] = centerY
        cornerPoints[2] = centerX
        cornerPoints[3] = centerY - nativeWidth

        // Rotating by the focus angle about the centre leaves the start point where it is and
        // swings the end point around it.
        TransformMatrix.obtain().apply {
            setRotate(angle, centerX, centerY)
            mapPoints(cornerPoints)
            recycle()
        }

        linearBlurProgram.setupVirtualTexture(
            textureType = GlVirtualMipMapTexture.RenderMode.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTexture.count
        )
        linearBlurProgram.useProgram()
        linearBlurProgram.setUniformRegion(regionRect, tempRect, sourceVirtualMipMapTexture.layer, sourceVirtualMipMapTexture.level)
        linearBlurProgram.setTexSize(sourceVirtualMipMapTexture.layer.toFloat(), sourceVirtualMipMapTexture.level.toFloat())
        // No size or gradient uniforms are set here, so the inner radius reaches this program only
        // through the distance between the two points.
        linearBlurProgram.setBlurRadiusRelative(blurSize)
        linearBlurProgram.setStartPositionRelative(cornerPoints[0], cornerPoints[1])
        linearBlurProgram.setEndPositionRelative(cornerPoints[2], cornerPoints[3])

        // Copies the source layout into the first-pass pyramid, as the other draws do.
        preStepVirtualMipMapTexture.run {
            index = sourceVirtualMipMapTexture.index
            offset = sourceVirtualMipMapTexture.offset
            count = 8.coerceAtMost(
                ceil(
                    log2(
                        (
                            ((1 shl offset) * index + max(
                                sourceVirtualMipMapTexture.layer,
                                sourceVirtualMipMapTexture.level
                            )) / (GlTexture.maxTextureSize / 2.0)
                            ).coerceAtLeast(1.0)
                    )
                ).toInt() + 1
            )
            layer = sourceVirtualMipMapTexture.layer
            level = sourceVirtualMipMapTexture.level
        }

        val truncated = preStepVirtualMipMapTexture.offset > preStepVirtualMipMapTexture.count
        // Renders each first-pass level with the same sizes, padding and filters as in
        // drawRadialBlur.
        for (step in 0 until preStepVirtualMipMapTexture.count) {
            val sampleWidth = 1 shl step
            val isLastStep = truncated && step == preStepVirtualMipMapTexture.count - 1
            val offset = if (isLastStep) (1 shl (preStepVirtualMipMapTexture.offset - step)) * preStepVirtualMipMapTexture.index else preStepVirtualMipMapTexture.index
            val drawSize = offset * 2

            val xRes = (drawSize + preStepVirtualMipMapTexture.layer / sampleWidth).coerceAtLeast(1)
            val yRes = (drawSize + preStepVirtualMipMapTexture.level / sampleWidth).coerceAtLeast(1)
            preStepVirtualMipMapTexture.indices[step * 4] = xRes
            preStepVirtualMipMapTexture.indices[step * 4 + 1] = yRes
            preStepVirtualMipMapTexture.indices[step * 4 + 2] = offset
            preStepVirtualMipMapTexture.indices[step * 4 + 3] = drawSize

            val glFrameBufferTexture = (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture)
            when {
                preStepVirtualMipMapTexture.count == 1 -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                isLastStep -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
            }

            (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).setSize(xRes, yRes)
            try {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).bind(true, 0)
                val stepInfo = GlVirtualMipMapTexture.StepInfo.acquire()
                stepInfo.apply {
                    this.xRes = xRes
                    this.yRes = yRes
                    offsetTop = offset * sampleWidth
                    offsetLeft = offsetTop
                    offsetRight = offsetTop
                    offsetBottom = offsetTop
                    sourceSample = sampleWidth.toFloat()
                    relativeOffsetTop = offset / yRes.toFloat()
                    relativeOffsetLeft = offset / xRes.toFloat()
                    relativeOffsetRight = relativeOffsetLeft
                    relativeOffsetBottom = relativeOffsetTop
                }

                // The relative padding for this level tells the program how much of the texture
                // lies outside the request.
                linearBlurProgram.setOffset(
                    stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom
                )
                linearBlurProgram.setDelta(0.5f, 0.5f)
                linearBlurProgram.setInputTexture(sourceVirtualMipMapTexture)
                linearBlurProgram.blit()
                stepInfo.recycle()
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).unbind()
            }
        }

        // Unused slots up to eight repeat the last real level.
        for (step in preStepVirtualMipMapTexture.count until 8) {
            preStepVirtualMipMapTexture.indices[step * 4] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4]
            preStepVirtualMipMapTexture.indices[step * 4 + 1] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 1]
            preStepVirtualMipMapTexture.indices[step * 4 + 2] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 2]
            preStepVirtualMipMapTexture.indices[step * 4 + 3] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 3]
        }

        // The final pass writes into the output with zero padding, reading along (-0.5, 0.5).
        try {
            frameBufferTexture.bind(true, 0)
            linearBlurProgram.setOffset(0f, 0f, 0f, 0f)
            linearBlurProgram.setDelta(-0.5f, 0.5f)
            linearBlurProgram.setInputTexture(preStepVirtualMipMapTexture)
            linearBlurProgram.blit()
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.unbind()
        }
    }

    /**
     * Takes only the blur radius and the region, and no focus geometry. It still uses the same
     * two-pass flow through the pyramids.
     */
    fun drawGaussianBlur(blurSize : Float, regionRect : PooledRect) {
        gaussianBlurProgram.setupVirtualTexture(
            textureType = GlVirtualMipMapTexture.RenderMode.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTexture.count
        )
        gaussianBlurProgram.useProgram()
        gaussianBlurProgram.setUniformRegion(regionRect, tempRect, sourceVirtualMipMapTexture.layer, sourceVirtualMipMapTexture.level)
        gaussianBlurProgram.setTexSize(sourceVirtualMipMapTexture.layer.toFloat(), sourceVirtualMipMapTexture.level.toFloat())
        // This is the only focus-dependent uniform for this program. It comes from intensity
        // through blurSize in doOperation.
        gaussianBlurProgram.setBlurRadiusRelative(blurSize)

        // Copies the source layout into the first-pass pyramid.
        preStepVirtualMipMapTexture.run {
            index = sourceVirtualMipMapTexture.index
            offset = sourceVirtualMipMapTexture.offset
            count = 8.coerceAtMost(
                ceil(
                    log2(
                        (
                            ((1 shl offset) * index + max(
                                sourceVirtualMipMapTexture.layer,
                                sourceVirtualMipMapTexture.level
                            )) / (GlTexture.maxTextureSize / 2.0)
                            ).coerceAtLeast(1.0)
                    )
                ).toInt() + 1
            )
            layer = sourceVirtualMipMapTexture.layer
            level = sourceVirtualMipMapTexture.level
        }

        // The truncation and per-level padding rules match the other draws.
        val truncated = preStepVirtualMipMapTexture.offset > preStepVirtualMipMapTexture.count
        for (step in 0 until preStepVirtualMipMapTexture.count) {
            val sampleWidth = 1 shl step
            val isLastStep = truncated && step == preStepVirtualMipMapTexture.count - 1
            val offset = if (isLastStep) (1 shl (preStepVirtualMipMapTexture.offset - step)) * preStepVirtualMipMapTexture.index else preStepVirtualMipMapTexture.index
            val drawSize = offset * 2

            val xRes = (drawSize + preStepVirtualMipMapTexture.layer / sampleWidth).coerceAtLeast(1)
            val yRes = (drawSize + preStepVirtualMipMapTexture.level / sampleWidth).coerceAtLeast(1)
            preStepVirtualMipMapTexture.indices[step * 4] = xRes
            preStepVirtualMipMapTexture.indices[step * 4 + 1] = yRes
            preStepVirtualMipMapTexture.indices[step * 4 + 2] = offset
            preStepVirtualMipMapTexture.indices[step * 4 + 3] = drawSize

            val glFrameBufferTexture = (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture)
            when {
                preStepVirtualMipMapTexture.count == 1 -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                isLastStep -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
            }

            (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).setSize(xRes, yRes)
            try {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).bind(true, 0)
                val stepInfo = GlVirtualMipMapTexture.StepInfo.acquire()
                stepInfo.apply {
                    this.xRes = xRes
                    this.yRes = yRes
                    offsetTop = offset * sampleWidth
                    offsetLeft = offsetTop
                    offsetRight = offsetTop
                    offsetBottom = offsetTop
                    sourceSample = sampleWidth.toFloat()
                    relativeOffsetTop = offset / yRes.toFloat()
                    relativeOffsetLeft = offset / xRes.toFloat()
                    relativeOffsetRight = relativeOffsetLeft
                    relativeOffsetBottom = relativeOffsetTop
                }

                gaussianBlurProgram.setOffset(
                    stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom
                )
                // The first pass reads the source levels along (0.5, 0.5).
                gaussianBlurProgram.setDelta(0.5f, 0.5f)
                gaussianBlurProgram.setInputTexture(sourceVirtualMipMapTexture)
                gaussianBlurProgram.blit()
                stepInfo.recycle()
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                (preStepVirtualMipMapTexture.textures[step] as GlFrameBufferTexture).unbind()
            }
        }

        // Unused slots up to eight repeat the last real level.
        for (step in preStepVirtualMipMapTexture.count until 8) {
            preStepVirtualMipMapTexture.indices[step * 4] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4]
            preStepVirtualMipMapTexture.indices[step * 4 + 1] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 1]
            preStepVirtualMipMapTexture.indices[step * 4 + 2] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 2]
            preStepVirtualMipMapTexture.indices[step * 4 + 3] =
                preStepVirtualMipMapTexture.indices[(preStepVirtualMipMapTexture.count - 1) * 4 + 3]
        }

        // Composes the first-pass pyramid into the output along the perpendicular (-0.5, 0.5).
        try {
            frameBufferTexture.bind(true, 0)
            gaussianBlurProgram.setOffset(0f, 0f, 0f, 0f)
            gaussianBlurProgram.setInputTexture(preStepVirtualMipMapTexture)
            gaussianBlurProgram.setDelta(-0.5f, 0.5f)
            gaussianBlurProgram.blit()
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.unbind()
        }
    }

    /**
     * Fills the source pyramid from the source, one level per sample step, and records the layout
     * of each level in indices. It reads tempRect, so doOperation must fill tempRect before
     * calling it. It also leaves frameBufferTexture sized to the request.
     */
    fun prepareSourceTexture(imageInfo : ImageInfo) : GlVirtualMipMapTexture {
        val scope = RenderRequestScope.obtain(imageInfo)
        val blurMapSize =
            ((min(tempRect.width(), tempRect.height()) / (imageInfo.filter.width() / imageInfo.width)) / 20)
        // blurMapSize is a twentieth of the shorter side of tempRect, divided by the request's
        // scale. levelsOffset is how many halvings bring that down to 5. Example:
        // short side 2000 and scale 1 give 100, then 100 / 5 = 20, log2 ≈ 4.32, so levelsOffset
        // is 5. A blurMapSize of 5 or less gives zero or less.
        var levelsOffset = ceil(log2(blurMapSize / 5)).toInt().coerceAtLeast(0)

        // scale and alpha start at 1 while the layout is computed. After that they are set to the
        // filter-to-request ratios used to pad each region.
        sourceVirtualMipMapTexture.apply {
            scale = 1f
            alpha = 1f

            // Each level is padded by 5 pixels, or by none when the request is empty.
            index = 5.takeIf { !imageInfo.isEmpty } ?: 0
            // An empty request forces one halving. Any other request keeps the levelsOffset
            // computed above.
            levelsOffset = 1.takeIf { imageInfo.isEmpty } ?: levelsOffset
            offset = levelsOffset
            // Example: an offset of 5 and an index of 5 give 160. Adding a longer side of 4000
            // gives 4160, and dividing by half of a 4096 maximum gives about 2.03. The log2 of
            // that rounds up to 2, so the count is 3. A small request gives a ratio below 1, which
            // is clamped to 1 and yields a single level.
            count = 8.coerceAtMost(
                ceil(
                    log2(
                        (
                            ((1 shl offset) * index + max(imageInfo.width, imageInfo.height)) /
                                (GlTexture.maxTextureSize / 2.0)
                            ).coerceAtLeast(1.0)
                    )
                ).toInt() + 1
            )
            // layer and level hold the request's width and height in pixels, and every later xRes,
            // yRes and output size is built from them.
            layer = imageInfo.width
            level = imageInfo.height
            // Example: a levelsOffset of 5 with a count of 3 is truncated, so the last level
            // stands in for the halvings that were cut.
            val truncated = levelsOffset > this@apply.count

            // These ratios are filter units per request pixel in x and in y. Example: a filter
            // width of 8000 over a width of 4000 gives 2.
            scale = imageInfo.filter.width() / imageInfo.width
            alpha = imageInfo.filter.height() / imageInfo.height

            for (step in 0 until this@apply.count) {
                val sampleWidth = 1 shl step
                val isLastStep = truncated && step == this@apply.count - 1
                // Non-final levels pad by index. The last truncated level multiplies that by
                // 2^(levelsOffset - step), so its padding covers the halvings that were dropped.
                val offset = if (isLastStep) (1 shl (levelsOffset - step)) * index else index
                val drawSize = offset * 2

                // Example: a padding of 5 and a width of 4000 at step 1 give 10 + 2000 = 2010
                // pixels. The result is never below 1.
                val xRes = (drawSize + layer / sampleWidth).coerceAtLeast(1)
                val yRes = (drawSize + level / sampleWidth).coerceAtLeast(1)
                // Each level's slot records its width, height, padding and twice the padding. The
                // draw methods copy this layout when they build the first-pass pyramid.
                indices[step * 4] = xRes
                indices[step * 4 + 1] = yRes
                indices[step * 4 + 2] = offset
                indices[step * 4 + 3] = drawSize

                val glFrameBufferTexture = (textures[step] as GlFrameBufferTexture)
                when {
                    this@apply.count == 1 -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    isLastStep -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    else -> glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
                }

                (textures[step] as GlFrameBufferTexture).setSize(xRes, yRes)
                try {
                    (textures[step] as GlFrameBufferTexture).bind(true, 0)
                    val stepInfo = GlVirtualMipMapTexture.StepInfo.acquire()
                    stepInfo.apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        offsetTop = offset * sampleWidth
                        offsetLeft = offsetTop
                        offsetRight = offsetTop
                        offsetBottom = offsetTop
                        sourceSample = sampleWidth.toFloat()
                        relativeOffsetTop = offset / yRes.toFloat()
                        relativeOffsetLeft = offset / xRes.toFloat()
                        relativeOffsetRight = relativeOffsetLeft
                        relativeOffsetBottom = relativeOffsetTop
                    }
                    // The region to fetch is the requested filter rectangle grown by the level's
                    // padding in filter units. Example: a padding of 10 source pixels with a scale
                    // of 2 adds 20 on each side.
                    val region = stepInfo.region
                    region.setFrom(imageInfo.filter)
                    region.addMargin(
                        stepInfo.offsetLeft * scale,
                        stepInfo.offsetTop * alpha,
                        stepInfo.offsetRight * scale,
                        stepInfo.offsetBottom * alpha
                    )

                    // The scope is reused for every level. Each level sets a new region and a
                    // sample step of 2^step, so deeper levels fetch fewer pixels.
                    val fromNative = (scope.setRegion(stepInfo.region).setSourceSample(stepInfo.sourceSample))
                    val requestSourceAsTexture = requestSourceAsTexture(fromNative)

                    // The fetched source is drawn with sampler into the level's frame buffer,
                    // which is still bound.
                    sampler.apply {
                        enable(bounds)
                        bounds.setUniformImage(requestSourceAsTexture)
                        draw()
                        disable()
                    }
                    stepInfo.recycle()
                } catch (e : Exception) {
                    // An exception here leaves the level unfilled but does not stop the remaining
                    // levels. The finally block still unbinds it.
                    e.printStackTrace()
                } finally {
                    (textures[step] as GlFrameBufferTexture).unbind()
                }
            }
            // Repeats the last real level into the unused slots up to eight, so the draw methods
            // find valid entries in all of them.
            for (step in this.count until 8) {
                indices[step * 4] = indices[(this.count - 1) * 4]
                indices[step * 4 + 1] = indices[(this.count - 1) * 4 + 1]
                indices[step * 4 + 2] = indices[(this.count - 1) * 4 + 2]
                indices[step * 4 + 3] = indices[(this.count - 1) * 4 + 3]
            }
        }
        // The scope was reused across every level, so it is recycled only after the loop.
        scope.recycle()
        // The output is sized to the request's pixel size, so each draw method renders into a
        // target of that size.
        frameBufferTexture.setSize(sourceVirtualMipMapTexture.layer, sourceVirtualMipMapTexture.level)
        return sourceVirtualMipMapTexture
    }

    companion object
}
