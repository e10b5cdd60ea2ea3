package ly.img.android.pesdk.backend.layer

import widget.layer.HandleLayer as RangeHandle
import widget.layer.RangeHandles
import pooling.PoolScope as ObjectPool2
import geometry.PooledRect
import geometry.TransformMatrix
import snapping.SpriteRenderer
import app.events.LayerInterface
import app.events.StateHandler
import shader.StickerProgram as GlProgramStickerDraw
import gl.effect.InvertCutProgram
import app.image.ImageInfo
import drawables.DrawableResources
import obvilix.ObviLix
import textrendering.TextRenderer
import ly.img.android.opengl.canvas.GlLayerRect
import glstate.GlScissor
import textures.GlCanvasTexture as GlBitmapTexture
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.TransformDiffUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This is the OpenGL renderer for the [ObviLixLayerSettings]
 *
 * @see ObviLixLayerSettings
 */
open class StickerRenderer(stateHandler: StateHandler, val settings: ObviLixLayerSettings)
    : SpriteLayer(stateHandler, settings), LayerInterface {

    override fun isRelativeToCrop(): Boolean = false

    /**
     * True once the texture holds a rendered bitmap
     */
    @Volatile
    private var textureReady: Boolean = false

    /**
     * True as long the user interact with the rotation configuration
     */
    private var rotating: Boolean = false

    /**
     * True while the user drags the scale handle
     */
    private var touchInBitmap: Boolean = false

    // CONFIG

    /**
     * The start X position to interact with the user
     */
    private var startX = 0f

    /**
     * The start Y position to interact with the user
     */
    private var startY = 0f

    /**
     * The name of the render task
     */
    private val debugName = "StickerRenderer" + System.identityHashCode(this)

    init {
        willDrawUi = true
    }


    /**
     * Last meassured pixel count
     */
    private var lastPixelCount: Long = -1

    /**
     * The next pixel count to update
     */
    private var pendingPixelCount: Long = -1

    /**
     * True while the render task is running
     */
    @Volatile
    private var rendering: Boolean = false

    /**
     * True if the GlTexture need to render from Java2D
     */
    @Volatile
    private var needsTextureUpdate: Boolean = false

    /**
     * The maximal pixel count to render to
     */
    private val maxPixelCount: Long = Long.MAX_VALUE

    /**
     * The view width
     */
    var viewWidth: Int = 0
        private set

    /**
     * The View height
     */
    var viewHeight: Int = 0
        private set

    /**
     * The width of the rendered source bitmap
     */
    private var sourceWidth: Int = 0

    /**
     * The height of the rendered source bitmap
     */
    private var sourceHeight: Int = 0

    /**
     * The base image scale, this is ~the same amount of pixel usage more then the width and height
     */
    private val baseScale: Float = 1f

    /**
     * An OpenGl Texture renderer object used to render the Java2D bitmap
     */
    lateinit var glTexture: GlBitmapTexture
        private set

    /**
     * The OpenGl program object to draw the bitmap with a filter
     */
    lateinit var glProgramSticker: GlProgramStickerDraw
        private set

    /**
     * The OpenGl program object to draw the colored background if inverted
     */
    lateinit var glProgramInvertCut: InvertCutProgram
        private set


    /**
     * The scissor used while drawing the inverted background
     */
    lateinit var glClearScissor: GlScissor
        private set

    /**
     * The main GlLayerRect used for draw, this rect will be changed for different mode
     */
    lateinit var glLayerRect: GlLayerRect
        private set

    /**
     * The rect used for draw the outside if the filter is inverted
     */
    lateinit var glInvertCutRect: GlLayerRect
        private set

    /**
     * Set when a refresh was requested while the texture was rendering
     */
    @Volatile
    private var pendingRefresh = false

    /**
     * An empty rect to store the image bound
     */
    private val imageBounds = Rect()

    /**
     * The screen display metrics
     */
    private var displayMetrics: DisplayMetrics = resources.displayMetrics

    /**
     * The vector that holds the sprite placement at the start of a gesture
     */
    private val transformVector: TransformedVector = TransformedVector()

    /**
     * The vector to compute the destination position and rotation of the sprite
     * with the main steps
     */
    private val stickerVector: TransformedVector = TransformedVector()

    /**
     * The vector used while dragging the scale handle
     */
    private val textVector: TransformedVector = TransformedVector()

    /**
     * The rendering Task to generate the texture if the pixel count changed to much
     */
    private val renderTask: RenderTask = RenderTask()

    /**
     * Draws the sprite UI and snaps the sprite while it is moved
     */
    private val obviLixRenderer: SpriteRenderer = SpriteRenderer(defaultPadding, minTranslateStep, minDistanceStep, minScaleStep, minRotationStep, snapTranslation, snapRotation, snapAngles, stateHandler)

    /**
     * The rangeHandle used as transformation UI
     * @see RangeHandle
     * @see RangeHandles
     */
    private val spriteLayer: RangeHandles = RangeHandles(DrawableResources.DEFAULT)

    /**
     * Ratio of the longer to the shorter side of the image bounds
     */
    private var aspectRatio = 2f
    /**
     * The [TextRenderer] used to generate the bitmap
     */
    private val textRenderer = TextRenderer(stateHandler)

    /**
     * The paint used to paint the bitmap
     */
    private val paint = Paint()

    private val transformSettings = settings.getSettings2(TransformSettings::class.java)

    /**
     * Update the view size
     */
    private fun updateViewSize() {
        paint.alpha = 255
        paint.isFilterBitmap = true
        paint.isAntiAlias = true

        val metrics = displayMetrics
        viewWidth = metrics.widthPixels
        viewHeight = metrics.heightPixels
        // The initial placement only happens once; after that a resize keeps the user's position.
        if (!settings.hasInitialPosition()) {
            updateCropBounds()

        }
        render()
    }


    /**
     * Set new source width and height
     */
    private fun setSourceSize(width: Int, height: Int) {
        sourceWidth = width
        sourceHeight = height
        val scale = textRenderer.widthToHeightRatio()
        // When the size was never set and the text is taller than wide, the size is divided by
        // scale. For example, scale 0.5 doubles it.
        if (settings.isSizeScaleFactorUnset() && scale < 1f) {
            settings.setScale(settings.getSize() / scale)
        }
        settings.setSizeScaleFactor(scale.toDouble())
        render()
    }

    /**
     * Update all the UI elements
     */
    private fun updateUIElements() {
        val vector = TransformedVector.obtain()
        vector.setTransformationInt(imageToScreenUITransformation, imageBounds.width(), imageBounds.height())
        vector.setSourceDoubleSimple(settings.getX(), settings.getY(), settings.getSize(), settings.getRotation())

        spriteLayer.parentMatrix = imageToScreenUITransformation
        spriteLayer.setPosition(vector.sourcePositionRawX, vector.sourcePositionRawY)
        spriteLayer.rotation = vector.sourceRotationRaw
        spriteLayer.setMirrored(settings.isHorizontalMirrored())
        spriteLayer.setHandleScale(settings.padding.toFloat() / aspectRatio)

        // The handles are only shown, in the text colour, when the layer is inverted.
        if (settings.isInvertedStatic()) {
            spriteLayer.showWithColor(settings.color)
        } else {
            spriteLayer.hide()
        }

        val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        // The destination rect was obtained from the pool and is recycled right after its size is
        // read.
        spriteLayer.setScale(rect.width(), rect.height())
        rect.recycle()
        vector.recycle()
    }


    /**
     * Request the update if not already in render mode
     *
     * @param pixelCount the new pixel count to render to
     * @param forceSync true to render on the calling thread
     */
    fun requestTextureResize(pixelCount: Long, forceSync: Boolean) {
        var pixelCount = pixelCount

        // The floor comes first, so a view smaller than 128x128 still wins through the next cap.
        if (pixelCount < 128 * 128) {
            pixelCount = 128L * 128
        }
        if (pixelCount > viewWidth * viewHeight) {
            pixelCount = (viewWidth * viewHeight).toLong()
        }
        // With Long.MAX_VALUE this cap leaves every value unchanged.
        if (pixelCount > maxPixelCount) {
            pixelCount = maxPixelCount
        }

        if (rendering || !this::glTexture.isInitialized) {
            return
        }

        // (w + 2) * (h + 2) - w * h equals 2w + 2h + 4, the pixel count of a one-pixel ring around
        // the texture. For a 1x1 placeholder that is 9, for 2048x1024 it is 6148; both fall under
        // the floor below, so a new render needs a change of at least 128 * 128 pixels.
        var min = (glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height

        if (min < 128 * 128) {
            min = 128 * 128
        }

        // A negative lastPixelCount, as set by refresh and onRebound, forces a render whatever the
        // size change. lastPixelCount takes the request now, before the task finishes, so repeated
        // calls with the same size start nothing.
        if (lastPixelCount < 0 || Math.abs(pixelCount - lastPixelCount) >= min) {
            // Set before the task starts so any other request returns early until onRenderFinished
            // clears it.
            rendering = true
            pendingPixelCount = pixelCount
            lastPixelCount = pendingPixelCount

            if (forceSync) {
                renderTask.run()
            } else {
                renderTask.start()
            }
        }
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    /**
     * Requests the update if the horizontal pixel count changed to much
     *
     * @param forceSync true to render on the calling thread
     */
    fun loadBitmapCache(forceSync: Boolean = false): Boolean {
        if (rendering || imageBounds.width() <= 0 || imageBounds.height() <= 0) {
            return false
        }
        val sourceRectF = obtainSpriteBounds(imageToScreenUITransformation)
        requestTextureResize((sourceRectF.width() * sourceRectF.height()).roundToLong(), forceSync)
        sourceRectF.recycle()

        return true
    }

    /**
     * Obtain the sprite rect including its padding, centered at the origin
     *
     * @param worldMatrix the translation matrix for the bitmap
     */
    fun obtainSpriteBounds(worldMatrix: TransformMatrix): PooledRect {
        val placement = obtainSpriteVector(worldMatrix)
        val rect = PooledRect.generateCenteredRect(sourceWidth.toDouble(), sourceHeight.toDouble(), placement.sourceRadiusRaw.toDouble(), placement.sourceRadiusRaw.toDouble())
        // Centred at the origin because obtainSpriteMatrix translates the rect to the sprite
        // position.
        rect.offset(-rect.centerX(), -rect.centerY())
        // The padding is relative to the sprite radius, so it grows with the sprite.
        rect.expand((settings.padding * placement.sourceRadiusRaw).toFloat())
        placement.recycle()
        return rect
    }

    /**
     * Require a Update of the GlTexture
     */
    fun refresh(sync: Boolean = true): Boolean {
        // While an asynchronous render runs, a non-sync refresh only records pendingRefresh and
        // returns false.
        if (rendering && !sync) {
            pendingRefresh = true
            return false
        } else {
            // Forces both a new text layout and a resize, even if the pixel count is unchanged.
            needsTextureUpdate = true
            lastPixelCount = -1
            return loadBitmapCache(true)
        }
    }

    /**
     * Place the sprite in the center of the visible stage
     */
    open fun updateCropBounds() {
        val obj = ObjectPool2.obtain()

        val source = obtainSpriteVector(imageToScreenUITransformation)
        obj.add(source)

        val cropRect = PooledRect.obtain(showState.getStageRect())
        obj.add(cropRect)

        // The sprite is centred on the stage at rotation 0, with a size of 75% of the shorter
        // stage side. For a 1000x600 stage that is 450.
        source.setDestination(cropRect.centerX(), cropRect.centerY(), Math.min(cropRect.width(), cropRect.height()) * 0.75f, 0f)
        settings.setPlacement(
                source.normalizedSourceX,
                source.normalizedSourceY,
                source.sourceRotationRaw,
                source.normalizedSourceRadius
        )

        // Keeps the sprite's horizontal mirroring in step with the image's mirroring.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalMirrored()) {
            settings.flipHorizontal()
        }
        obj.recycle()
    }


    override fun glSetup(): Boolean {
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        // A 1x1 placeholder texture; renderTexture sets the real buffer size.
        glTexture = GlBitmapTexture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        glProgramSticker = GlProgramStickerDraw().apply {
            setUseAlpha(true)
        }
        glProgramInvertCut = InvertCutProgram()
        glClearScissor = GlScissor()
        // Returns false when the image bounds are not known yet; the first draw then requests the
        // render instead.
        return refresh(true)
    }

    fun isInBitmap(event: TouchTracker): Boolean {
        val destination = obtainSpriteDestinationRect(imageToScreenUITransformation)
        // Grows the hit area by 10 dp on every side.
        destination.expand(10 * uiDensity)
        val point = event.getPoint(0)
        // The touch point is mapped into the sprite's unrotated, unmirrored space, so a rotated
        // sprite is hit-tested against a plain axis-aligned rect.
        val matrix = this.obtainSpriteMatrix().createInverted()
        matrix.mapPoints(point)
        matrix.recycle()

        val result = destination.contains(point[0], point[1])

        destination.recycle()
        return result
    }

    /**
     * Calculate the Sprite destination [android.graphics.Rect] according to the Parent Matrix [worldTransformation]
     * The Destination Rect is the rect of the drawn sprite
     *
     * @param worldTransformation the translation matrix for the bitmap
     */
    fun obtainSpriteDestinationRect(worldTransformation: TransformMatrix): PooledRect {
        val placement = obtainSpriteVector(worldTransformation)

        val rect = PooledRect.generateCenteredRect(sourceWidth.toDouble(), sourceHeight.toDouble(), placement.sourceRadiusRaw.toDouble(), placement.sourceRadiusRaw.toDouble())
        rect.offset(-rect.centerX(), -rect.centerY())
        placement.recycle()
        return rect
    }

    /**
     * Obtain the global matrix used for render the bitmap, with that matrix you render a bitmap
     * with the size [sourceWidth]
     */
    fun obtainSpriteMatrix(): TransformMatrix {
        val placement = obtainSpriteVector(null)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(placement.sourcePositionRawX, placement.sourcePositionRawY)
        // Mirroring is applied after the translation but before the rotation, both around the
        // sprite centre, so the flip follows the sprite's own axis and not the screen's.
        if (settings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, placement.sourcePositionRawX, placement.sourcePositionRawY)
        }
        matrix.postRotate(placement.sourceRotationRaw, placement.sourcePositionRawX, placement.sourcePositionRawY)
        placement.recycle()

        return matrix
    }


    override fun onDrawLayer(requested: ImageInfo) {
        val obj = ObjectPool2.obtain()
        // Until the first texture exists, the frame is flagged as incomplete and a render is
        // requested instead of drawing.
        if (!textureReady) {
            if (requested.isEmpty) {
                loadBitmapCache()
            }
            flagAsIncomplete()
        } else {
            val matrix = this.obtainSpriteMatrix()
            matrix.postConcat(requested.cropRect)
            val bounds = requested.filter

            val filter4 = transformSettings.getCropRect(requested.cropRect)
            obj.add(filter4)

            val destinationBounds = obtainSpriteDestinationRect(requested.cropRect).expand(-1f)
            obj.add(destinationBounds)

            val glSource = obtainSpriteBounds(requested.cropRect)
            obj.add(glSource)


            val destinationRect = obtainSpriteDestinationRect(requested.cropRect)
            obj.add(destinationRect)
            glLayerRect.setShape(destinationRect, matrix, requested.filter)
            glLayerRect.setTexturePosition(destinationRect, matrix, filter4)
            glInvertCutRect.setShape(glSource, matrix, requested.filter)
            glInvertCutRect.setTexturePosition(glSource, null, destinationBounds)

            // The fractions are relative to requested.filter. For example, a filter4 centred at x
            // = 500 inside a 1000-wide bounds gives areaX 0.5.
            val areaX = filter4.centerX() / bounds.width()
            val areaY = filter4.centerY() / bounds.height()
            val areaWidth = filter4.width() / bounds.width()
            val areaHeight = filter4.height() / bounds.height()
            val aspect = bounds.width() / bounds.height()

            // The coloured background is drawn first and scissored to filter4, so the sticker is
            // drawn on top of it.
            if (settings.isInvertedStatic()) {
                glClearScissor
                        .setRect(filter4, bounds)
                        .enable()

                val color = settings.color
                glInvertCutRect.useProgram(glProgramInvertCut)
                // Colour channels are converted from 0..255 to the 0..1 range the program takes.
                glProgramInvertCut.setBackgroundColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
                glInvertCutRect.bind()
                glInvertCutRect.draw()

                glClearScissor.disable()
            }

            // For non-empty requests the texture is re-rendered synchronously to match the
            // destination size.
            if (!requested.isEmpty) {
                val destinationRect1 = obtainSpriteDestinationRect(requested.cropRect)
                requestTextureResize((destinationRect1.width() * destinationRect1.height()).roundToLong(), true)
                destinationRect1.recycle()
            }

            // When the frame cannot be updated, textureReady is cleared so the next draw requests
            // a new render instead of drawing a stale texture.
            if (!glTexture.isCreated) {
                flagAsIncomplete()
                textureReady = false
            } else {
                glLayerRect.useProgram(glProgramSticker)
                glProgramSticker.setTexture(glTexture)
                glProgramSticker.setColorMatrix(settings.getEnsuredColorFilterMatrix())
                glProgramSticker.setOutsideColor(defaultColor)
                glProgramSticker.setTextureRect(areaX, areaY, areaWidth, areaHeight)
                glLayerRect.bind()
                glLayerRect.draw()
            }
        }

        obj.recycle()
        if (requested.isEmpty) {
            loadBitmapCache()
        }
    }

    /**
     * Return true if the event hits the sprite, see [isInBitmap]
     */
    override fun doRespondOnClick(event: TouchTracker): Boolean {
        return isInBitmap(event)
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (settings.isActiveLayer) {
            val obj = ObjectPool2.obtain()

            val spriteRenderer = obviLixRenderer

            val source = obtainSpriteScreenBounds(false)
            obj.add(source)

            val filter = obtainSpriteVector(imageToScreenUITransformation)
            obj.add(filter)

            val destination = obtainSpriteScreenBounds(true)
            obj.add(destination)

            val configuration = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtainIn(obj))

            spriteRenderer.draw(canvas, filter, configuration, destination, configuration)

            obj.recycle()

            updateUIElements()
            spriteLayer.draw(canvas)
        }
    }


    override fun onMotionEvent(event: TouchTracker) {
        val obj = ObjectPool2.obtain()
        if (isMovable()) {
            updateUIElements()
            transformVector.setTransformationInt(imageToScreenUITransformation, imageBounds.width(), imageBounds.height())
            stickerVector.setTransformationInt(imageToScreenUITransformation, imageBounds.width(), imageBounds.height())
            textVector.setTransformationInt(imageToScreenUITransformation, imageBounds.width(), imageBounds.height())

            val destination = obtainSpriteScreenBounds()
            obj.add(destination)

            val layerMatrix = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtainIn(obj))

            if (event.isDirty) {
                // A dirty event starts a gesture: the current placement is captured here as the
                // base for all following moves.
                transformVector.setSourceDoubleSimple(settings.getX(), settings.getY(), settings.getSize(), settings.getRotation())
                val point = event.previous.getPoint(0)
                val handle = spriteLayer.findChildAt(point)
                if (handle != null && handle.index == RangeHandles.handleColor) {
                    touchInBitmap = true
                    rotating = true
                    val transform = spriteLayer.createLocalVector()
                    transform.setSource(handle.x, handle.y)
                    textVector.setDestination(transform.destinationPositionRawX, transform.destinationPositionRawY)
                    transform.recycle()
                    // Inverse of the mapping at 674: padding is stored multiplied by aspectRatio
                    // and shown divided by it. Adding the sprite radius makes the destination
                    // radius the handle's distance from the sprite centre.
                    textVector.normalizedSourceRadius = (settings.padding / aspectRatio).toDouble()
                    textVector.destinationRadiusRaw = (textVector.destinationRadiusRaw + transformVector.destinationRadiusRaw)
                } else {
                    touchInBitmap = false
                    rotating = handle is RangeHandle
                }

                // The focus point is pinned to the sprite centre so that rotation and scale from
                // the gesture pivot around the sprite, not around the fingers.
                if (rotating) {
                    startX = transformVector.destinationPositionRawX
                    startY = transformVector.destinationPositionRawY
                    event.previous.setFocusPoint(startX, startY)
                }

                val motionDiff = event.previous.computeDiff()
                obj.add(motionDiff)
                val computeDiff = motionDiff.distance

                transformVector.setDestination(
                        obviLixRenderer.snapStartX(transformVector.destinationPositionRawX, layerMatrix, destination),
                        obviLixRenderer.snapStartY(transformVector.destinationPositionRawY, layerMatrix, destination),
                        rotation = obviLixRenderer.snapRotation(transformVector.destinationRotationRaw, computeDiff))
                obviLixRenderer.reset()
            } else if (event.isActionUp) {
                obviLixRenderer.reset()
            } else {
                if (rotating) {
                    event.previous.setFocusPoint(startX, startY)
                }
                if (touchInBitmap) {
                    // Scale radius
                    val motionDiff = event.previous.computeDiff()
                    val radius = textVector.destinationRadiusRaw + TransformDiffUtils.radiusDelta(motionDiff, textVector.destinationPositionRawX, textVector.destinationPositionRawY)
                    // Subtracting the sprite radius leaves only the padding part. It is coerced to
                    // at least 0 so dragging the handle inside the sprite cannot give a negative
                    // padding.
                    stickerVector.destinationRadiusRaw = ((radius - transformVector.destinationRadiusRaw).coerceAtLeast(0f))
                    settings.padding = stickerVector.normalizedSourceRadius * aspectRatio
                    motionDiff.recycle()
                } else {
                    // Each move starts again from the placement captured when the gesture began,
                    // then applies the motion difference to it.
                    stickerVector.setDestination(transformVector.destinationPositionRawX, transformVector.destinationPositionRawY, transformVector.destinationRadiusRaw, transformVector.destinationRotationRaw)

                    val motionDiff2 = event.previous.computeDiff()
                    obj.add(motionDiff2)

                    stickerVector.translateDestinationPosition(motionDiff2.xDiff, motionDiff2.yDiff)
                    stickerVector.destinationRadiusRaw = (stickerVector.destinationRadiusRaw * motionDiff2.scale)
                    // Rotation snapping is passed true only for multi-touch or handle rotation, so
                    // a single-finger drag does not snap the angle.
                    stickerVector.setDestination(rotation = obviLixRenderer.snapRotationMulti(
                            stickerVector.destinationRotationRaw + motionDiff2.angleDiff,
                            motionDiff2.distance,
                            event.getPointerCount() > 1 || rotating)
                    )
                    stickerVector.setDestinationRawPosition(
                            obviLixRenderer.snapPositionX(stickerVector.destinationPositionRawX, layerMatrix, destination),
                            obviLixRenderer.snapPositionY(stickerVector.destinationPositionRawY, layerMatrix, destination))
                    // Clamped after snapping so that a snap target can never push the sprite
                    // centre outside the stage rect.
                    stickerVector.setDestinationRawPosition(
                            ClampUtils.clamp(stickerVector.destinationPositionRawX, layerMatrix.getLeft(), layerMatrix.getRight()),
                            ClampUtils.clamp(stickerVector.destinationPositionRawY, layerMatrix.getTop(), layerMatrix.getBottom()))

                    settings.setPlacement(
                            stickerVector.normalizedSourceX,
                            stickerVector.normalizedSourceY,
                            stickerVector.sourceRotationRaw,
                            stickerVector.normalizedSourceRadius)
                    // When snapped, the snap offset is added to the gesture start position, so
                    // later moves are computed from the snapped position.
                    if (obviLixRenderer.isSnapped) {
                        transformVector.translateDestinationPosition(
                                obviLixRenderer.snapOffsetX,
                                obviLixRenderer.snapOffsetY)
                    }
                }
            }
        }
        obj.recycle()
        render()
    }

    /**
     * Calculate the screen bounds of the drawn sprite
     *
     * @param withRotation true if you want to include the rotation of the Sprite
     */
    fun obtainSpriteScreenBounds(withRotation: Boolean = true): PooledRect {
        val placement = obtainSpriteVector(imageToScreenUITransformation)
        val rect = PooledRect.generateCenteredRect(sourceWidth.toDouble(), sourceHeight.toDouble(), placement.destinationRadiusRaw.toDouble(), placement.destinationRadiusRaw.toDouble())
        rect.offset(-rect.centerX(), -rect.centerY())
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(placement.destinationPositionRawX, placement.destinationPositionRawY)
        if (settings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, placement.destinationPositionRawX, placement.destinationPositionRawY)
        }
        // Without rotation the result is the unrotated rect. With rotation mapRect returns the
        // axis-aligned bounding box of the rotated rect.
        if (withRotation) {
            matrix.postRotate(placement.destinationRotationRaw, placement.destinationPositionRawX, placement.destinationPositionRawY)
        }
        matrix.mapRect(rect)
        matrix.recycle()
        placement.recycle()

        return rect
    }

    /**
     * Obtain the sprite dimension with small translation on the [worldTransformation]-Matrix
     *
     * @param worldTransformation the parent matrix that defies the position of the Sprite
     */
    fun obtainSpriteVector(worldTransformation: TransformMatrix?): TransformedVector {
        val placement = TransformedVector.obtain()
        placement.setTransformationInt(worldTransformation, imageBounds.width(), imageBounds.height())
        placement.setSourceDoubleSimple(settings.getX(), settings.getY(), settings.getSize(), settings.getRotation())
        return placement
    }

    override fun onRebound() {
        super.onRebound()
        // All render state is reset so that the next request is not blocked by a stale rendering
        // flag and always renders.
        textureReady = false
        rendering = false
        lastPixelCount = -1
        render()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }


    override fun onStateChangeEvent(event: String) {
        when (event) {
            "ObviLixLayerSettings.TEXT",
            "ObviLixLayerSettings.COLOR",
            "ObviLixLayerSettings.INVERT",
            "ObviLixLayerSettings.SEED",
            "ObviLixLayerSettings.CONFIG" -> refresh()
            "ObviLixLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
            "ObviLixLayerSettings.EDIT_MODE",
            "ObviLixLayerSettings.PADDING",
            "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER",
            "ObviLixLayerSettings.SpriteLayer.POSITION" -> render()
        }
    }

    /**
     * Called if the [android.graphics.Rect]-bounds of the view are changes
     */
    override fun setImageRect(bounds: Rect) {
        // The vectors map source pixels to the screen and the settings hold parts of the whole
        // source (the layer is not relative to the crop; saved edits are image-relative), so their
        // context is the source, not the rect on the screen that the view hands in.
        showState.getSourceRect(PooledRect.obtain()).also { it.round(imageBounds) }.recycle()
        // Integer arithmetic: twice the longer side divided by the shorter, truncated. For
        // 1920x1080 that is 3840 / 1080 = 3, giving 3f.
        aspectRatio = (imageBounds.width().coerceAtLeast(imageBounds.height()) * 2 / imageBounds.width().coerceAtMost(imageBounds.height())).toFloat()

        updateViewSize()
    }


    // RENDER2BITMAP
    /**
     * This task render to the sprite texture on the background
     */
    inner class RenderTask : ThreadUtils.Task(debugName) {
        lateinit var text: String
        lateinit var obviLix: ObviLix
        val renderLock = ReentrantLock()

        /**
         * The task can be run directly on the caller thread through forceSync or started in the
         * background, so runs are serialised here.
         */
        @Synchronized
        override fun run() {
            renderLock.lock()
            try {
                text = settings.text
                obviLix = settings.stickerConfig
                renderTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // In finally so that rendering is cleared even when rendering throws; otherwise
                // every later request would return early.
                try {
                    onRenderFinished()
                } finally {
                    renderLock.unlock()
                }
            }
        }

        /**
         * Called after rendering finished
         */
        fun onRenderFinished() {
            rendering = false
            render()
        }

        /**
         * Render the new texture, sized by the pending pixel count
         */
        fun renderTexture() {
            // With baseScale 1 this is pendingPixelCount rounded.
            val area = Math.rint((pendingPixelCount * baseScale).toDouble()).toFloat()


            // The text layout is only rebuilt when content changed or the renderer is stale; a
            // size-only change redraws the existing layout at the new size.
            if (needsTextureUpdate || !textRenderer.isUpToDate()) {
                textRenderer.render(obviLix, text, settings.seed)
                needsTextureUpdate = false
            }

            val scale = textRenderer.widthToHeightRatio()
            // width * height stays close to area while width / height stays close to scale. For
            // area 20000 and scale 2, width = sqrt(40000) = 200 and height = 100.
            var width = Math.sqrt(area * scale.toDouble()).roundToInt().coerceAtLeast(1)
            var height = (width / scale).roundToInt()
            val maxSize = 2048

            // Each side is capped at 2048 and the other side is recomputed from scale, so the
            // aspect ratio survives the cap.
            if (width > maxSize) {
                width = maxSize
                height = (width / scale).roundToInt()
            }

            if (height > maxSize) {
                height = maxSize
                width = (height * scale).roundToInt()
            }

            // Rounding can still give zero, e.g. width 1 with scale 3 gives height round(0.33) =
            // 0. In that case textureReady is left untouched.
            if (width <= 0 || height <= 0) {
                flagAsIncomplete()
                return
            }


            glTexture.setSize(width, height)
            val canvas = glTexture.lockCanvas()

            if (canvas != null) {
                try {
                    // The buffer is reused between renders, so old pixels are cleared before
                    // drawing.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                    // sourceWidth and sourceHeight must match the new buffer before the rects
                    // built from them are used for drawing.
                    setSourceSize(width, height)
                    textRenderer.draw(canvas, width, settings.color, settings.isInvertedStatic())

                } finally {
                    glTexture.unlockCanvas()
                }
            }

            if (canvas == null) {
                flagAsIncomplete()
            }

            textureReady = true
        }

    }

    companion object {
        /**
         * The default outside color for a static sticker
         */
        public val defaultColor = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)
        public var defaultStrokeWidth = 5f
        public var defaultPadding = 10f


        // CONFIG
        var minDistanceStep = 0.05f
        var minTranslateStep = 0.05f
        var minScaleStep = 0.05f / 1f
        var minRotationStep = 0.05f
        var snapRotation = true
        var snapTranslation = true
        var snapAnglesCoarse = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        /**
         * Snap targets every 45 degrees from 0 to 360. The coarse list uses every 90 degrees.
         */
        var snapAnglesFine = floatArrayOf(0f, 90f / 2, 90f, 90f * (3f / 2f), 90f * 2f, 90f * (5f / 2f), 90f * 3f, 90f * (7 / 2f), 90f * 4f)
        var snapAngles = snapAnglesFine


    }
}
