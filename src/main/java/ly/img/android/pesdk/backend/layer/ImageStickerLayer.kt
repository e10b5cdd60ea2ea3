/*
 * Renders an image sticker as a movable sprite: the image source is drawn into a canvas-backed GL
 * texture and shown with a sticker shader, optionally masked by a background-removal mask. The
 * texture's resolution follows the sprite's pixel area. internalLoadBitmapCache clamps the needed
 * size, skips small changes and starts PictureCacheTask. That task's finishLoad posts
 * setImageDimensionTask to the main thread, which places the sprite and replays a pending refresh.
 * glSetup must run before onDrawLayer, since it creates the texture, mask and program that drawing
 * uses. Touch input becomes position, rotation and scale through TransformedVector objects and the
 * snapping helper, and is written back to the settings that each draw reads.
 */
package ly.img.android.pesdk.backend.layer

import assets.ItemDataSource
import app.events.LayerInterface
import app.events.StateHandler
import pooling.PoolScope
import geometry.PooledRect
import geometry.TransformMatrix
import app.image.ImageInfo
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import shader.StickerProgram
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.TransformedVector
import opengl.BitmapTexture
import opengl.FrameUpdater
import textures.GlCanvasTexture
import opengl.GlTexture
import segmentation.SegmentationHelper
import common.TriState
import snapping.SpriteRenderer
import widget.CenterLayer
import widget.layer.GroupLayer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * This layer draws the [ImageStickerLayerSettings]
 */
open class ImageStickerLayer(stateHandler: StateHandler, val settings: ImageStickerLayerSettings)
    : SpriteLayer(stateHandler, settings), LayerInterface {

    /**
     * Set when internalLoadBitmapCache starts a load and cleared by finishLoad, refresh,
     * refreshSync, glSetup and onRebound. While it is set, non-forced loads return false and
     * refresh only records wantRefresh.
     */
    var isCacheLoading = false
    /**
     * Set by renderSourceToTexture once a bitmap was drawn into the texture. While it is false,
     * onDrawLayer draws nothing and setImageDimensions returns early. glSetup, onRebound and a
     * failed frame update reset it.
     */
    var isInitialTextureRendered = false

    /**
     * Set when a gesture begins on the CenterLayer handle. The stored center is then pinned as the
     * gesture's focus point on each following move, so rotation and scale pivot around it.
     */
    var startMotionWithFixedCenterPoint = false
    var fixedCenterPointX = 0f
    var fixedCenterPointY = 0f
    lateinit var glLayerRect: GlLayerRect
    lateinit var glProgramSticker: StickerProgram
    private lateinit var maskTexture: BitmapTexture
    /**
     * Becomes true only after the segmentation callback uploaded a mask; onDrawLayer needs it to
     * enable mask mode.
     */
    private var hasMask = false
    /**
     * Taken from isTemporary of the resolved config in glSetup and on CONFIG events. It is cleared
     * only once a segmentation bitmap was obtained, so a failed attempt is retried on the next
     * cache load.
     */
    private var segmentationNeedUpdate = false
    open lateinit var glTexture: GlTexture
    /**
     * Pixel size of the image source, set by setSourceSize during a load and 0 before that; the
     * rect helpers take the sprite's aspect from these values.
     */
    open var spriteWidth: Int = 0
    open var spriteHeight: Int = 0
    /**
     * Marks a refresh requested while a load was running; setImageDimensionTask clears it and
     * calls refresh once the load has finished.
     */
    @Volatile
    var wantRefresh = false

    /**
     * identityHashCode gives each layer instance its own task ID.
     */
    open val renderTaskID = "StickerRenderer" + System.identityHashCode(this)

    /**
     * startPos holds the placement at gesture start, shifted by snap offsets; formatPos is reset
     * from it on every move and then receives that move's diff.
     */
    var startPos = TransformedVector()
    var formatPos = TransformedVector()
    /**
     * Pixel area of the last requested cache. -1 means unknown, which turns off the tolerance
     * check in internalLoadBitmapCache so the next load always starts.
     */
    var cachePixelSize: Long = -1

    /**
     * Pixel area the running PictureCacheTask renders; renderSourceToTexture raises it to at least
     * CACHE_THRESHOLD.
     */
    var loadCachePixelSize: Long = -1
    /**
     * Upper clamp for the requested area: the source's own pixel count for raster images and
     * unbounded for vector images.
     */
    var maxCachePixelSize: Long = Long.MAX_VALUE

    /**
     * Source bounds in image coordinates, filled by setImageRect. While its width or height is 0,
     * calculateScreenPixelSize returns 0 and no cache load starts from it.
     */
    val imageRect = Rect()

    open val loadPictureCacheTask: ThreadUtils.Task = PictureCacheTask()

    /**
     * The companion's snap values are read once here, so changing them affects only layers created
     * afterwards.
     */
    open val snappingHelper: SpriteRenderer = SpriteRenderer(
        snapRangeInDP = SNAP_RANGE_IN_DP,
        snapPaddingLeft = SNAP_PADDING_LEFT,
        snapPaddingTop = SNAP_PADDING_TOP,
        snapPaddingRight = SNAP_PADDING_RIGHT,
        snapPaddingBottom = SNAP_PADDING_BOTTOM,
        snapToHorizontalCenter = SNAP_TO_HORIZONTAL_CENTER,
        snapToVerticalCenter = SNAP_TO_VERTICAL_CENTER,
        sortedRotationSnapPoints = SORTED_ROTATION_SNAP_POINTS,
        stateHandler = stateHandler
    )

    /**
     * The callback uploads the mask into maskTexture and records support as YES, or records NO
     * when no mask came back. maskTexture is created in glSetup, so that must have run before a
     * result arrives.
     */
    private val segmentationHelper: SegmentationHelper = SegmentationHelper().apply {
        setCallback { result, hasMask ->
            if (hasMask) {
                maskTexture.uploadBitmap(result)
                this@ImageStickerLayer.hasMask = true
                settings.bgRemovalSupport = TriState.YES
            } else {
                settings.bgRemovalSupport = TriState.NO
            }
            notifyFinished()
        }
    }

    /**
     * This task sets the layer dimensions and runs a pending refresh
     */
    val setImageDimensionTask = object : ThreadUtils.ThreadTask() {
        override fun run() {
            setImageDimensions()
            // A refresh called during a load only sets wantRefresh, so it is replayed here after
            // the dimensions are applied.
            if (wantRefresh) {
                wantRefresh = false
                refresh()
            }
        }
    }

    /**
     * One cache load: it takes the current sticker config, draws it into the GL texture at
     * loadCachePixelSize and finishes the load. It is called through run for synchronous loads and
     * through start otherwise.
     */
    inner class PictureCacheTask : ThreadUtils.Task(renderTaskID) {
        val paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }

        @Synchronized
        override fun run() {
            // The lock and the synchronized methods on this single task instance stop a forced
            // load and a background load from drawing into the texture at the same time.
            lock.withLock {
                // The config is snapshotted so the whole load uses one config even if the settings
                // change meanwhile.
                imageSourceHolder = settings.resolvedStickerConfig
                renderSourceToTexture()
                finishLoad()
            }
        }

        /**
         * Returns the factor that brings the shorter side down to MASK_SIZE_IN_PIXEL, at least 1
         * so small images are not enlarged. For example, 1024x512 has ratio 2, so the height gives
         * 512 / 256 = 2 and the segmentation bitmap becomes 512x256.
         */
        fun computeSnapScale(width: Float, height: Float): Float {
            val snapScale = if (width / height < 1) {
                width / MASK_SIZE_IN_PIXEL
            } else {
                height / MASK_SIZE_IN_PIXEL
            }
            return snapScale.coerceAtLeast(1.0f)
        }

        @Synchronized
        fun renderSourceToTexture() {
            // Only a GlCanvasTexture can be drawn with an Android Canvas; with any other texture
            // this method returns without changing any flags.
            val texture = glTexture as? GlCanvasTexture ?: return
            // Keeps the cache at 16384 pixels or more, even when loadCachePixelSize is lower.
            val pixels = loadCachePixelSize.coerceAtLeast(CACHE_THRESHOLD)
            val holder = imageSourceHolder
            // Without a config holder the frame is flagged incomplete and the previous texture
            // stays.
            if (holder == null) {
                flagAsIncomplete()
                return
            }
            val imageSource = holder.imageSource
            imageSource.context = stateHandler.context

            val dimension = imageSource.size
            // The source size is stored before drawing; setSourceSize also updates the serialized
            // aspect.
            setSourceSize(dimension.width, dimension.height)
            maxCachePixelSize = if (imageSource.isVector) {
                Long.MAX_VALUE
            } else {
                ceil((dimension.width * dimension.height).toDouble()).toLong()
            }
            // Splits the pixel area by aspect ratio so that width * height ≈ pixels and width /
            // height ≈ ratio. For example, 16384 pixels at ratio 2 give width sqrt(32768) = 181
            // and height sqrt(8192) = 90. Each side is capped separately at 2048.
            val ratio = dimension.width.toDouble() / dimension.height.toDouble()
            val width = sqrt(pixels * ratio).toInt().coerceAtMost(2048)
            val height = sqrt(pixels / ratio).toInt().coerceAtMost(2048)

            val bitmap = imageSource.getBitmap(width, height, true)

            if (bitmap == null) {
                flagAsIncomplete()
                return
            }
            // Segmentation uses its own copy of the source, scaled by computeSnapScale, rather
            // than the cache bitmap.
            if (segmentationNeedUpdate) {
                val snapScale = computeSnapScale(dimension.width.toFloat(), dimension.height.toFloat())
                val segBitmap = imageSource.getBitmap(
                    (dimension.width / snapScale).toInt(),
                    (dimension.height / snapScale).toInt(),
                    true
                )
                if (segBitmap != null) {
                    segmentationNeedUpdate = false
                    segmentationHelper.requestSegmentation(!isHeadlessRenderer) {
                        segBitmap
                    }
                }
            }
            // The texture is resized before its canvas is locked, and the bitmap is then scaled to
            // fill the whole canvas.
            texture.setSize(width, height)

            var fail = true
            val canvas = texture.lockCanvas()
            if (canvas != null) {
                try {
                    // CLEAR wipes the previous cache, so transparent parts of the sticker keep no
                    // old pixels.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    val rect = PooledRect.obtain(0, 0, width, height)
                    canvas.drawBitmap(bitmap, null, rect, paint)
                    rect.recycle()
                    bitmap.recycle()
                } finally {
                    // unlockCanvas sits in finally so the canvas is released even when drawing
                    // throws.
                    texture.unlockCanvas()
                }
                fail = false
            }

            if (fail) {
                flagAsIncomplete()
            }
            // Only a completed draw marks the texture usable; a null canvas leaves the flag false.
            isInitialTextureRendered = !fail
        }

        fun finishLoad() {
            // The loading flag is cleared before setImageDimensionTask runs, so a refresh replayed
            // there can start a new load.
            isCacheLoading = false
            ThreadUtils.runOnMainThread(setImageDimensionTask)
            render()
        }

        /**
         * Set at the start of each run.
         */
        var imageSourceHolder: ItemDataSource? = null

        val lock = ReentrantLock()
    }

    /**
     * Loads the cache at the current screen size. While the first texture is still missing, it
     * reposts itself to the main thread and requests a render, which repeats until
     * renderSourceToTexture succeeds.
     */
    val invalidateCache = object : ThreadUtils.ThreadTask() {
        override fun run() {
            loadBitmapCacheAsync()
            if (!isInitialTextureRendered) {
                ThreadUtils.postToMainThread(this)
                render()
            }
        }
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Callbacks are added on attach and removed in onDetachedFromUI, so state events reach the
        // layer only while it is attached.
        settings.addCallback(this)
    }

    /**
     * Reacts to changes of the [ImageStickerLayerSettings]
     */
    override fun onStateChangeEvent(event: String) {
        // Position, edit mode, placement, mask and color filter changes only redraw; CONFIG and
        // STATE_REVERTED also reload the cache.
        when (event) {
            "ImageStickerLayerSettings.SpriteLayer.POSITION",
            "ImageStickerLayerSettings.EDIT_MODE",
            "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> render()
            "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER" -> {
                render()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                // A new config invalidates its image source and resets background removal. Support
                // becomes unknown until segmentation reports, removal is switched off, and
                // segmentation is requested only for temporary configs.
                settings.resolvedStickerConfig.imageSource.invalidate()
                segmentationNeedUpdate = settings.resolvedStickerConfig.isTemporary()
                settings.bgRemovalSupport = TriState.UNKNOWN
                settings.removeBackground = false
                refresh()
            }
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * If this layer is rebounding it will not render anymore,
     * We need to refresh the picture cache again therefore.
     */
    override fun onRebound() {
        super.onRebound()
        isInitialTextureRendered = false
        isCacheLoading = false
        // -1 turns off the tolerance check, so the next load is not skipped as too small a change.
        cachePixelSize = -1
        render()
    }

    /**
     * This is a helper method that help to set some fields and
     * draw the Sprites things on startup
     */
    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: ImageInfo) {
        // Without a texture nothing is drawn. An empty request also schedules invalidateCache so a
        // load starts.
        if (!isInitialTextureRendered) {
            if (requested.isEmpty) {
                ThreadUtils.runOnMainThread(invalidateCache)
            }
            flagAsIncomplete()
            return
        }

        val rotationMatrix = requested.cropRect
        val texture = requested.filter

        // The sprite matrix followed by the request's cropRect transformation gives the quad's
        // final placement.
        val transformationMatrix = obtainSpriteMatrix().apply {
            postConcat(rotationMatrix)
        }

        val source = obtainSpriteDestinationRect(rotationMatrix)

        glLayerRect.setShape(source, transformationMatrix, texture)
        val imgShowRect = showState.getTransformedRect(requested.cropRect, PooledRect.obtain())
        glLayerRect.setTexturePosition(source, transformationMatrix, imgShowRect)

        transformationMatrix.recycle()

        // The texture rect is the shown image rect's center and size, each divided by the texture
        // size. For example, a 500x400 rect centered at (250, 200) on a 1000x800 texture gives
        // 0.25, 0.25, 0.5, 0.5.
        val left = imgShowRect.centerX() / texture.width()
        val top = imgShowRect.centerY() / texture.height()
        val width = imgShowRect.width() / texture.width()
        val height = imgShowRect.height() / texture.height()

        source.recycle()
        imgShowRect.recycle()

        // For a non-empty request the cache is loaded synchronously at the sprite's area in that
        // request, so this draw uses a texture sized for it rather than for the screen.
        if (!requested.isEmpty) {
            val matrix = obtainSpriteDestinationRect(rotationMatrix)
            loadBitmapCacheSync((matrix.width() * matrix.height()).roundToLong())
            matrix.recycle()
        }

        val glTexture = glTexture
        // A frame-updating texture that returns false marks the layer incomplete and resets
        // isInitialTextureRendered, so the next draw goes back through the load path.
        if ((glTexture is FrameUpdater) && !(glTexture as FrameUpdater).updateFrame()) {
            flagAsIncomplete()
            isInitialTextureRendered = false
        } else {
            glLayerRect.useProgram(glProgramSticker)
            glProgramSticker.setMaskTexture(maskTexture)
            // Mask mode 1 needs three things: an uploaded mask, removal switched on and support
            // reported as YES; otherwise the sticker is drawn unmasked.
            glProgramSticker.setMaskMode(
                if (hasMask && settings.removeBackground && settings.bgRemovalSupport == TriState.YES) 1 else 0
            )
            glProgramSticker.setTexture(glTexture)
            glProgramSticker.setColorMatrix(settings.getEnsuredColorFilterMatrix())
            glProgramSticker.setOutsideColor(OUTSIDE_COLOR_RGBA)
            glProgramSticker.setTextureRect(left, top, width, height)
            glLayerRect.bind()
            glLayerRect.draw()
            glLayerRect.unbind()
        }
        if (requested.isEmpty) {
            // After an empty request the cache is fitted to the current screen size again on the
            // main thread.
            ThreadUtils.runOnMainThread(invalidateCache)
        }
    }

    /**
     * Switches to the next sticker variant when the sprite is clicked
     * @return true if the touch hits the sprite region
     */
    override fun doRespondOnClick(event: TouchTracker): Boolean {
        val isInBitmap = isInBitmap(event)
        // Variants change only for an activated layer that has more than one variant; the hit
        // result is returned either way.
        if (isInBitmap && settings.activated && settings.hasMultipleVariants) {
            settings.nextVariant()
            refresh()
        }
        return isInBitmap
    }

    /**
     * This method will be called when the Renderer is initialised and will create the GLResources
     * @return false if the GlResources could not be created
     */
    override fun glSetup(): Boolean {
        // Load state is reset because a new, empty texture is created below.
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1

        glLayerRect = GlLayerRect()
        // Starts at 1x1; renderSourceToTexture resizes it to the cache size.
        glTexture = GlCanvasTexture().apply { setSize(1, 1) }
        glTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        glProgramSticker = StickerProgram().apply {
            setUseAlpha(true)
        }

        maskTexture = BitmapTexture()
        hasMask = false

        // The placeholder fills the mask texture until segmentation uploads a mask, and hasMask
        // keeps mask mode off in the meantime.
        maskTexture.uploadBitmap(BitmapUtils.placeholderBitmap)

        segmentationNeedUpdate = settings.resolvedStickerConfig.isTemporary()

        // Headless rendering loads synchronously and returns whether a load was started; with a UI
        // the load runs in the background and setup returns true.
        return if (isHeadlessRenderer) {
            refreshSync()
        } else {
            refresh()
            true
        }
    }

    /**
     * Draws the snapping guides and the bounding box of the sprite
     * @param canvas the Canvas
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // draw ui only if this layer is enabled
        if (settings.isActiveLayer) {
            // Every object added to the pool is recycled together by pool.recycle.
            val pool = PoolScope.obtain()

            // Render snapping guides behind the bounding box
            val visibleScreenRect = obtainSpriteScreenBounds(false)
            pool.add(visibleScreenRect)

            val spritePosition = obtainSpriteVector(imageToScreenUITransformation)
            pool.add(spritePosition)

            // Snapping gets two bounds: the unrotated box above and this one with the sprite's
            // rotation applied.
            val destBitmapRect = obtainSpriteScreenBounds(true)
            pool.add(destBitmapRect)

            val worldMatrix = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtainIn(pool))

            snappingHelper.draw(canvas, spritePosition, visibleScreenRect, destBitmapRect, worldMatrix)

            pool.recycle()

            // Render all ui elements of the quad
            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * Size in pixels of the sprite on the screen, 0 if the image rect is empty
     */
    fun calculateScreenPixelSize(): Long =
        if (imageRect.width() > 0 && imageRect.height() > 0) {
            // Area of the sprite rect under the screen transformation; for example, a 200x150 rect
            // gives 30000.
            val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
            val size = (rect.width() * rect.height()).roundToLong()
            rect.recycle()
            size
        } else {
            0L
        }

    /**
     * This method is changing the cache size of this sprite.
     * Sample this with an iteration tolerance
     *
     * @param pixelNeed The new rendered size of the picture
     * @param force True will change the scale immediately otherwise it will change the scale asynchronous
     * @return false if nothing has changed
     */

    @SuppressLint("WrongThread")
    open fun internalLoadBitmapCache(pixelNeed: Long, force: Boolean): Boolean {

        // A zero need, as from an empty imageRect, starts nothing.
        if (pixelNeed == 0L) {
            return false
        }
        // Before glSetup there is no texture to load into.
        val texture = if (::glTexture.isInitialized) {
            glTexture
        } else {
            return false
        }

        if (isCacheLoading && !force) {
            return false
        }


        // The area must lie between CACHE_THRESHOLD and maxCachePixelSize.
        val pixel = ClampUtils.clamp(pixelNeed, CACHE_THRESHOLD, maxCachePixelSize)

        // (w+2)(h+2) - w*h equals 2w + 2h + 4, which is 546 for a 181x90 texture and is raised to
        // 16384. So smaller changes of need are ignored unless the texture's sides add up to more
        // than about 8190.
        val iterationSize = texture.run {
            (width + 2L) * (height + 2L) - width * height
        }.coerceAtLeast(CACHE_THRESHOLD)

        // The tolerance applies only once a texture exists and a size is recorded.
        if (isInitialTextureRendered && cachePixelSize >= 0 && abs(pixel - cachePixelSize) < iterationSize) {
            return false
        }

        isCacheLoading = true
        // loadCachePixelSize is what the task renders, and cachePixelSize is what the next
        // tolerance check compares against.
        loadCachePixelSize = pixel
        cachePixelSize = pixel
        if (force) {
            // Forced loads run on the calling thread, so the texture is ready when this returns.
            loadPictureCacheTask.run()
        } else {
            loadPictureCacheTask.start()
        }
        return true
    }

    /**
     * Loads the bitmap cache on a background thread
     */
    open fun loadBitmapCacheAsync(pixelNeed: Long = calculateScreenPixelSize()): Boolean =
        internalLoadBitmapCache(pixelNeed, false)

    /**
     * Loads the bitmap cache on the calling thread
     */
    open fun loadBitmapCacheSync(pixelNeed: Long = calculateScreenPixelSize()): Boolean =
        internalLoadBitmapCache(pixelNeed, true)

    /**
     * This method validate that a touch is inbound of the Sprite region
     * @param event The [TouchTracker] with an event on MotionUp
     * @return false if it was no bitmap hit
     */
    fun isInBitmap(event: TouchTracker): Boolean {
        // The inverse sprite matrix maps the touch into sprite-local coordinates centered at the
        // origin, where the centered destination rect can be tested without rotation or mirroring.
        val bitmapTransform = obtainSpriteMatrix()
        val inverted = bitmapTransform.createInverted()
        val touchEvent = event.getPoint(0)
        inverted.mapPoints(touchEvent)
        inverted.recycle()
        bitmapTransform.recycle()

        // Grows the rect by 10 * uiDensity on every side; with density 2 that is 20 on each side.
        val extraTolerance = uiDensity * 10
        val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        rect.inset(-extraTolerance, -extraTolerance)
        val contains = rect.contains(touchEvent[0], touchEvent[1])
        rect.recycle()
        return contains
    }


    /**
     * This method updates the shown center, rotation and scale of this Sprite
     * @param event A MotionEvent from the user
     */
    override fun onMotionEvent(event: TouchTracker) {
        // Pooled objects for the whole event, recycled before the final render.
        val laterUse = PoolScope.obtain()

        if (isMovable()) {
            updateUIElements()

            // Both vectors get the current screen transformation and image size before any value
            // is set on them.
            startPos.setTransformationInt(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            formatPos.setTransformationInt(imageToScreenUITransformation, imageRect.width(), imageRect.height())

            val spriteRect = obtainSpriteScreenBounds()
            laterUse.add(spriteRect)

            val displayRect = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtainIn(laterUse))

            val isDirty = event.isDirty

            // A dirty event starts a gesture: startPos is loaded from the settings and snapped,
            // and nothing is written to the settings yet.
            if (isDirty) {
                startPos.apply {
                    setSourceDoubleSimple(settings.normalizedXValue, settings.normalizedYValue, settings.clampedAspect, settings.rotationValue)

                    // Decides whether the gesture started on the center handle by testing the
                    // previous event's first pointer.
                    startMotionWithFixedCenterPoint = boundingBoxUIElement.findChildAt(event.previous.getPoint(0)) is CenterLayer

                    // If we start Motion on the center of the Sprite to change Rotation, Scale we will fix center Point of the Sprite
                    if (startMotionWithFixedCenterPoint) {
                        fixedCenterPointX = destinationPositionRawX
                        fixedCenterPointY = destinationPositionRawY
                        event.previous.setFocusPoint(fixedCenterPointX, fixedCenterPointY)
                    }

                    // The pointer distance from the previous diff is passed to the initial
                    // rotation snap.
                    val previousMotionDiff = event.previous.computeDiff()
                    laterUse.add(previousMotionDiff)

                    val orientationDiff = previousMotionDiff.distance

                    setDestination(
                            snappingHelper.snapStartX(destinationPositionRawX, displayRect, spriteRect),
                            snappingHelper.snapStartY(destinationPositionRawY, displayRect, spriteRect),
                            rotation = snappingHelper.snapRotation(destinationRotationRaw, orientationDiff)
                    )
                }
                // Snap state is cleared both when a gesture starts and when it ends.
                snappingHelper.reset()
            } else if (event.isActionUp) {
                snappingHelper.reset()
            } else {

                // This will fix the Sprite center to change Rotation, Scale accidentally

                if (startMotionWithFixedCenterPoint) {
                    event.previous.setFocusPoint(fixedCenterPointX, fixedCenterPointY)
                }

                // formatPos restarts from startPos on every move, so each diff is applied to the
                // gesture's start placement.
                val setDestination = formatPos
                setDestination.setDestination(startPos.destinationPositionRawX,
                        startPos.destinationPositionRawY,
                        startPos.destinationRadiusRaw,
                        startPos.destinationRotationRaw)


                val motionDiff = event.previous.computeDiff()
                laterUse.add(motionDiff)

                setDestination.apply {
                    translateDestinationPosition(motionDiff.xDiff, motionDiff.yDiff)
                    setDestination(rotation = destinationRotationRaw + motionDiff.angleDiff)
                    setDestination(radius = destinationRadiusRaw.times(motionDiff.scale))

                    // Multi-touch and center-handle gestures use the multi-pointer rotation snap.
                    setDestination(rotation = snappingHelper.snapRotationMulti(destinationRotationRaw, (motionDiff.distance), event.pointerCount > 1 || startMotionWithFixedCenterPoint))
                    setDestination(
                            snappingHelper.snapPositionX(
                                    destinationPositionRawX, displayRect, spriteRect),
                            snappingHelper.snapPositionY(
                                    destinationPositionRawY, displayRect, spriteRect))

                    // Clamps the sprite center to the shown image rect, so it cannot be moved
                    // outside the image.
                    setDestination(
                            ClampUtils.clamp(destinationPositionRawX,
                                    displayRect.left,
                                    displayRect.right), ClampUtils.clamp(destinationPositionRawY,
                            displayRect.top,
                            displayRect.bottom))
                }

                // Results are written in normalized source units, and the next draw reads them
                // from the settings.
                settings.configure(setDestination.normalizedSourceX,
                        setDestination.normalizedSourceY,
                        setDestination.sourceRotationRaw,
                        setDestination.normalizedSourceRadius)

                if (snappingHelper.isSnapped) {
                    // A snap shifts startPos by the snap offset, so later moves, which start again
                    // from startPos, include it.
                    startPos.translateDestinationPosition(snappingHelper.snapOffsetX, snappingHelper.snapOffsetY)
                }
            }
        }
        laterUse.recycle()
        render()
    }

    /**
     * this method obtains a [TransformedVector] from the current [ImageStickerLayerSettings]
     *
     * @param rotationMatrix the rotation matrix
     * @return a pooled object that must be recycled
     */
    fun obtainSpriteVector(rotationMatrix: TransformMatrix?): TransformedVector =
            TransformedVector.obtain().apply {
                // The image size scales the normalized settings values. With a null matrix, as in
                // obtainSpriteMatrix, only the source-side values are read.
                setTransformationInt(rotationMatrix, imageRect.width(), imageRect.height())
                settings.run {
                    setSourceDoubleSimple(normalizedXValue, normalizedYValue, clampedAspect, rotationValue)
                }
            }

    /**
     * this method obtains the destinationRect at 0f|0f from it center
     *
     * @param transformation the transformation of the sprite
     * @return a pooled object that must be recycled
     */
    fun obtainSpriteDestinationRect(transformation: TransformMatrix): PooledRect {

        val vector = obtainSpriteVector(transformation)

        // coerceAtLeast(1.0) keeps the aspect defined while the source size is still 0.
        val rect = PooledRect.generateCenteredRect(spriteWidth.toDouble().coerceAtLeast(1.0),
                spriteHeight.toDouble().coerceAtLeast(1.0),
                vector.sourceRadiusRaw.toDouble(), vector.sourceRadiusRaw.toDouble())
        // Recentered on the origin, matching the local space of obtainSpriteMatrix.
        rect.offset(-rect.centerX(), -rect.centerY())
        vector.recycle()

        return rect
    }

    /**
     * this method obtains the matrix into screen coordinates
     */
    fun obtainSpriteMatrix(): TransformMatrix {

        val sprite = obtainSpriteVector(null)

        return TransformMatrix.obtain().apply {
            // Translates to the sprite center, then mirrors and rotates around that center, so
            // local points at the origin land on the center.
            postTranslate(sprite.sourcePositionRawX, sprite.sourcePositionRawY)
            if (settings.isHorizontalMirrored()) {
                postScale(-1f, 1f, sprite.sourcePositionRawX, sprite.sourcePositionRawY)
            }
            postRotate(sprite.sourceRotationRaw, sprite.sourcePositionRawX, sprite.sourcePositionRawY)
        }.also { sprite.recycle() }
    }


    /**
     * this method obtains the destinationRect at it center in bitmap coordinates
     * @return a pooled object that must be recycled
     */
    fun obtainSpriteScreenBounds(withConstRotation: Boolean = true): PooledRect {


        val sprite = obtainSpriteVector(imageToScreenUITransformation)

        val rect = PooledRect.generateCenteredRect(spriteWidth.toDouble(), spriteHeight.toDouble(),
                sprite.destinationRadiusRaw.toDouble(),
                sprite.destinationRadiusRaw.toDouble())

        rect.offset(-rect.centerX(), -rect.centerY())
        val matrix = TransformMatrix.obtain()

        matrix.apply {
            postTranslate(sprite.destinationPositionRawX, sprite.destinationPositionRawY)
            if (settings.isHorizontalMirrored()) {
                postScale(-1f, 1f, sprite.destinationPositionRawX, sprite.destinationPositionRawY)
            }
            // Without rotation the result is the axis-aligned box around the center.
            if (withConstRotation) {
                postRotate(sprite.destinationRotationRaw, sprite.destinationPositionRawX, sprite.destinationPositionRawY)
            }
        }
        matrix.mapRect(rect)
        matrix.recycle()
        sprite.recycle()

        return rect
    }

    /**
     * This method sets this Sprite image rectangle
     * @param rect This rectangle describes the start size of this Sprite image
     */
    override fun setImageRect(rect: Rect) {
        // The sprite's vectors map image coordinates to the screen and the settings hold parts of
        // the whole source (the layer is not relative to the crop; saved edits are image-relative),
        // so their context is the source in image coordinates, not the rect that the view hands in.
        val source = showState.getSourceRect(PooledRect.obtain())
        source.round(imageRect)
        source.recycle()
    }

// == Internals ================================================================================

    /**
     * Reloads the bitmap cache, or marks a refresh as pending while the cache is loading.
     */
    open fun refresh() {
        // During a load the refresh is deferred to setImageDimensionTask.
        if (isCacheLoading) {
            wantRefresh = true
            return
        }
        // -1 turns off the tolerance check, so loadBitmapCacheAsync starts a load whenever the
        // need is non-zero.
        cachePixelSize = -1
        isCacheLoading = false

        loadBitmapCacheAsync()
    }

    /**
     * Same reset as refresh, but the load runs on the calling thread and its start result is
     * returned.
     */
    open fun refreshSync(): Boolean {
        cachePixelSize = -1
        isCacheLoading = false

        return loadBitmapCacheSync()
    }

    /**
     * Places the sprite initially once the texture is rendered and renders the layer
     */
    fun setImageDimensions() {
        // Placement needs known image bounds and a drawn texture, since the sprite size comes from
        // the loaded source.
        if (imageRect.width() == 0 ||
                !isInitialTextureRendered) {
            return
        }
        if (!settings.hasInitialPosition) {
            val sprite = obtainSpriteVector(imageToScreenUITransformation)
            val rect = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtain())

            // Centers the sprite in the shown image with radius 0.75 of the shorter side and no
            // rotation; a 1000x600 rect gives radius 450.
            sprite.setDestination(rect.centerX(), rect.centerY(), (min(rect.width(), rect.height()) * 0.75f), 0f)
            rect.recycle()
            settings.configure(sprite.normalizedSourceX, sprite.normalizedSourceY, sprite.sourceRotationRaw, sprite.normalizedSourceRadius)
            sprite.recycle()

            // The sticker is mirrored when the image's transform is flipped horizontally.
            if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
                settings.flipHorizontal()
            }
        }
        render()
    }

    fun setSourceSize(imageWidth: Int, imageHeight: Int) {
        this.spriteWidth = imageWidth
        this.spriteHeight = imageHeight

        settings.serializeAspect = (imageWidth / imageHeight.toDouble())
        render()
    }

    /**
     * This method updates the UI Data with the current sign size and position.
     */
    fun updateUIElements() {
        val sprite = TransformedVector.obtain()
                .apply {
                    setTransformationInt(imageToScreenUITransformation, imageRect.width(), imageRect.height())

                    settings.run {
                        setSourceDoubleSimple(normalizedXValue, normalizedYValue, clampedAspect, rotationValue)
                    }
                }

        // The bounding box takes the sprite's center, rotation and destination size in the screen
        // transformation's space.
        boundingBoxUIElement.parentMatrix = imageToScreenUITransformation

        boundingBoxUIElement.setPosition(sprite.sourcePositionRawX, sprite.sourcePositionRawY)
        boundingBoxUIElement.rotation = sprite.sourceRotationRaw

        val destRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        boundingBoxUIElement.setScale(destRect.width(), destRect.height())
        destRect.recycle()
        sprite.recycle()
    }

    /**
     * The CenterLayer child is the handle whose hit starts a fixed-center gesture in
     * onMotionEvent.
     */
    val boundingBoxUIElement = GroupLayer().apply { children.add(CenterLayer()) }

    var uiPaint: Paint?

    init {
        willDrawUi = true
        uiPaint = Paint().apply {
            alpha = 255
            isFilterBitmap = true
            isAntiAlias = true
        }
        // Posting setImageDimensions places the sprite once the main thread runs it, provided a
        // texture and image bounds exist by then.
        object : ThreadUtils.ThreadTask() {
            override fun run() {
                setImageDimensions()
            }
        }.let { ThreadUtils.runOnMainThread(it) }
        // Mark image as fresh
        settings.resolvedStickerConfig.imageSource.invalidate()

        render()
    }

    /**
     * The layer's coordinates refer to the whole source, not to the crop.
     */
    override fun isRelativeToCrop() = false


    companion object {
        /**
         * Shorter side, in pixels, of the bitmap sent to segmentation.
         */
        private val MASK_SIZE_IN_PIXEL: Int = 256
        /**
         * Opaque dark gray, with 24 of 255 in each color channel, passed to the shader as the
         * outside color.
         */
        val OUTSIDE_COLOR_RGBA = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)
        @JvmField
        var CACHE_THRESHOLD = Math.pow(128.0, 2.0).toLong()

        @JvmField
        var SNAP_RANGE_IN_DP = 10f
        @JvmStatic
        var SNAP_PADDING_TOP = 0.05f
        @JvmStatic
        var SNAP_PADDING_LEFT = 0.05f
        @JvmStatic
        var SNAP_PADDING_RIGHT = 0.05f
        @JvmStatic
        var SNAP_PADDING_BOTTOM = 0.05f
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER = true
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER = true
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
    }
}
