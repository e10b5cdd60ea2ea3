/*
 * Lays out a text sticker, draws it into a canvas-backed GL texture and draws that texture as a
 * quad, either in the live preview or at full output size. Touch gestures move, rotate, scale and
 * resize the text box. Control runs from setImageRect to initializeText, then refreshTexture,
 * loadBitmapCache and updateTextureSize, and on to textWorkerTask, which draws under a lock on a
 * background thread and then posts renderTask to the main thread. The volatile cacheInvalid flag
 * marks a draw in flight: refreshTexture sets it and the worker clears it. A refresh requested
 * meanwhile is stored in isRenderPending and replayed by renderTask. Position, size and rotation
 * live in textSettings as relative values and are turned into pixels through pooled SpriteVector
 * objects, using imageSize and imageToScreenUITransformation.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.opengl.GLES20
import assets.TextStyle
import events.StateEventListener
import app.events.StateHandler
import pooling.PoolScope as ObjectPool
import geometry.PooledRect
import geometry.TransformMatrix
import ly.img.android.opengl.canvas.GlLayerRect
import editor.model.ImageSize
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.clampInt
import ly.img.android.pesdk.utils.TransformDiffUtils
import ly.img.android.pesdk.utils.TransformedVector
import shader.StickerProgram
import app.image.ImageInfo
import snapping.SpriteRenderer
import text.TextDrawer
import textures.GlCanvasTexture
import widget.layer.GestureHandler
import uielements.TransformHandle

/**
 * Internal class that draws the text layer.
 */
open class TextLayer(stateHandler: StateHandler, settings: TextLayerSettings) : SpriteLayer(stateHandler, settings), StateEventListener {

    // region Properties
    private val textSettings = settings
    /**
     * Looked up from the state handler on first access; read for the horizontal flip state and for
     * the crop rect when drawing.
     */
    private val transformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
    private val loadState by lazy { this.stateHandler.getStateModel(LoadState::class.java) }
    /**
     * Becomes part of the worker task name; the identity hash keeps the name distinct for each
     * layer instance.
     */
    private val debugName = "TextRenderer" + System.identityHashCode(this)

    // Renderer specific
    var spriteVector = SpriteVector()
    /**
     * Snapshot of the sprite taken at touch down; every later move rebuilds spriteVector from this
     * snapshot plus the gesture diff, and snap offsets are folded back into it.
     */
    var tempSpriteVector = SpriteVector()
    /**
     * Holds the resize handle's screen position and the text width captured at touch down, so a
     * handle drag can measure the radius change from that point.
     */
    var previewVector = SpriteVector()
    /**
     * Sprite centre in screen pixels captured at touch down while rotating; it is re-set as the
     * gesture focus point on every move so the rotation pivots on the sprite.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * True only while the resize handle is dragged, in which case moves change the text width
     * instead of the transform.
     */
    private var isDragging = false
    private var isRotating = false
    /**
     * Whether drawText renders the blurred shadow pass; recomputed whenever the text is set or
     * changes.
     */
    private var useShadow = false

    /**
     * False, so the layer is positioned against the image rather than the crop.
     */
    override fun isRelativeToCrop(): Boolean = false

    /**
     * Shortcut to the sticker config held by the settings, which carries the text, typeface,
     * alignment and colors.
     */
    val textStyle: TextStyle
        get() = textSettings.stickerConfig

    /**
     * Consumed and cleared by the imageSize delegate below; setImageRect raises it again.
     */
    private var needsRelayout = true
    /**
     * The size is re-read from loadState.getSourceSize() whenever needsRelayout is set or the cached
     * size is empty, and reading it clears the flag. setImageRect sets the flag, so the next
     * access picks up a changed source image.
     */
    val imageSize by ResettableLazy({ size: ImageSize -> needsRelayout || size.isEmpty }) {
        // Clears the flag before reading, so one relayout request causes exactly one re-read of
        // the source size.
        needsRelayout = false
        loadState.getSourceSize()
    }
    /**
     * Set at the end of initializeText. Until then, refreshTexture returns at once and glSetup
     * reports false.
     */
    private var isReady = false
    /**
     * Set once the worker has drawn the texture. The preview path of onDrawLayer draws nothing
     * until it is set, and it is cleared again if the GL texture is not created.
     */
    private var isBitmapReady = false

    /**
     * Records a refreshTexture call that arrived while a draw was in flight; renderTask clears it
     * and runs the refresh after the current draw has finished.
     */
    @Volatile
    private var isRenderPending = false

    /**
     * True from the start of refreshTexture until the worker finishes or updateTextureSize decides
     * no redraw is needed. Volatile because the worker thread clears it.
     */
    @Volatile
    private var cacheInvalid = false

    /**
     * Texture size the worker draws at, written by updateTextureSize before it starts the worker.
     */
    private val targetSize = intArrayOf(0, 0)
    /**
     * Size last sent to the worker. Setting it to zero forces the next updateTextureSize call to
     * resize and redraw.
     */
    private val lastSize = intArrayOf(0, 0)

    private val textDrawer: TextDrawer = TextDrawer()
    private val backgroundPaint: Paint = Paint()
    private val gestureHandler = GestureHandler()

    /**
     * Draws the selection frame and computes snapping; built from the companion values as they
     * stand when this layer is constructed.
     */
    private val spriteRenderer: SpriteRenderer = SpriteRenderer(
            defaultStrokeWidth,
            minRotation,
            minScale,
            minTranslation,
            minPadding,
            keepAspect,
            flipAllowed,
            angleSnaps,
            stateHandler)

    /**
     * Linear filtering smooths the texture when it is drawn at a size that differs from the size
     * it was rendered at, which happens because resizes only occur after a change of more than 128
     * px.
     */
    val glTexture: GlCanvasTexture by SetupInit {
        GlCanvasTexture().also { it.setFilter(GLES20.GL_LINEAR) }
    }
    private val glLayerRect: GlLayerRect by SetupInit(::GlLayerRect)
    /**
     * The sticker program is told to use the texture's alpha, so the transparent area around the
     * text stays see-through.
     */
    val glProgramSticker: StickerProgram by SetupInit { StickerProgram().apply { setUseAlpha(true) } }

    /**
     * Lets only one worker run at a time, so concurrent runs cannot resize or draw into glTexture
     * simultaneously.
     */
    private val lock = ReentrantLock()

    // Draws the text into the texture in the background.
    private val textWorkerTask: ThreadUtils.Task = object : ThreadUtils.Task(debugName + System.identityHashCode(null)) {
        // Draws the current layout into glTexture at targetSize. It uses the drawer's worker-safe
        // view so the main thread can keep changing the live drawer meanwhile.
        override fun run() {
            lock.withLock {
                try {
                    if (isSetupDone) {
                        val workerSafe = textDrawer.threadSafe.obtainWorkerSafe()
                        val boundingRect = workerSafe.obtainRealRectWithBounds()
                        // Clamps a second time, to 1..2048 px per side; updateTextureSize normally
                        // already stores values within 128..2048.
                        val width = targetSize[0].clampInt(1, 2048)
                        val height = targetSize[1].clampInt(1, 2048)
                        if (width >= 1 && height >= 1) {
                            glTexture.setSize(width, height)
                            val canvas = glTexture.lockCanvas()
                            if (canvas != null) {
                                try {
                                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                                    // Fits the text bounding box into the texture. For example, a
                                    // 1000×200 box in a 500×100 texture gives a scale of 0.5 on
                                    // both axes; Int divided by Float yields a Float here.
                                    canvas.scale(width / boundingRect.width(), height / boundingRect.height())
                                    drawText(canvas, textSettings.stickerConfig, workerSafe)
                                } finally {
                                    glTexture.unlockCanvas()
                                }
                            }
                            // Marks the texture as usable for preview drawing even when no canvas
                            // could be locked.
                            isBitmapReady = true
                        }
                        boundingRect.recycle()
                    }
                } finally {
                    // Runs on every exit, including when setup is not done or drawing throws, so
                    // cacheInvalid is always released and renderTask always gets a chance to
                    // replay a pending refresh.
                    cacheInvalid = false
                    ThreadUtils.postToMainThread(renderTask)
                }
            }
        }
    }

    /**
     * Runs on the main thread after each worker pass. It re-renders, then starts at most one
     * queued refresh.
     */
    private val renderTask: ThreadUtils.ThreadTask = object : ThreadUtils.ThreadTask() {
        override fun run() {
            render()
            // Clears the flag before calling refreshTexture; that call sets cacheInvalid and may
            // ask for the flag again.
            if (isRenderPending) {
                isRenderPending = false
                refreshTexture()
            }
        }
    }

    /**
     * Posted from the preview draw so that the texture size is measured against the current
     * on-screen size on the main thread.
     */
    private val loadBitmapCacheTask: ThreadUtils.ThreadTask = object : ThreadUtils.ThreadTask() {
        override fun run() {
            loadBitmapCache()
        }
    }

    /**
     * Runs off the main thread so a font that is still loading does not block the UI;
     * refreshTexture is then posted back to the main thread.
     */
    private val fontLoadTask: ThreadUtils.Task = object : ThreadUtils.Task("FontLoader_" + System.identityHashCode(this@TextLayer) + System.identityHashCode(null)) {
        override fun run() {
            textSettings.stickerConfig.updateTypefaceState() // Only check for loading font
            ThreadUtils.postToMainThread {
                refreshTexture() // Implicit make render work!
            }
        }
    }

    /**
     * The font load starts as soon as the layer is constructed, ahead of GL setup; its later
     * refreshTexture call does nothing until isReady is set.
     */
    init {
        willDrawUi = true
        fontLoadTask.start()
    }

    /**
     * Filtering smooths the quarter-size shadow bitmap when drawText stretches it back to full
     * size.
     */
    private val bitmapPaint: Paint = Paint().apply {
        isFilterBitmap = true
    }
    // endregion

    /**
     * Sets up the text drawer and the initial size of the sprite.
     */
    private fun initializeText() {
        // Prepares the drawer from the current style, picks the initial sprite size, lays the text
        // out and renders; called from setImageRect.
        val typefaceState = textSettings.stickerConfig
        val text = typefaceState.text

        // Set, as preparation for the next steps
        val textDrawer = textDrawer
        val textPaint = textDrawer.textPaint
        textPaint.typeface = typefaceState.typeface
        textPaint.textAlign = typefaceState.align
        // Loads the text into the drawer with the typeface and alignment just set, so that the
        // layout below uses them.
        textDrawer.setText(text, false, textPaint)
        useShadow = shadowSupported && TextDrawer.needsShadow(text)

        // Setup initial size. If there was no state ever applied to the size then calculate a
        // initial size from the ImageRect.
        if (textSettings.hasInitialPosition()) {
            applyTextSize()
        } else {
            resetSpriteVector()
        }

        this.textDrawer.layout()

        refreshTexture()
        isReady = true
        render()
    }

    // region Renderer Methods
    override fun afterGlSetupDone() {
        // Forced, so that the texture is redrawn after GL setup even while an earlier draw is
        // still marked in flight.
        refreshTexture(true)
    }

    /**
     * Turns the measured on-screen size into a texture size and starts a redraw only when the size
     * changed enough. Each side is clamped to 128..2048. A redraw happens when lastSize is zero or
     * when a side differs from the last size by more than 128 px. For example, with lastSize
     * 600×300, a request of 700×300 keeps the texture; 800×300 redraws it at 800×300. The forced
     * path draws on the calling thread, and the normal path starts the worker task.
     */
    open fun updateTextureSize(width: Int, height: Int, force: Boolean) {
        if (force || isSetupDone) {
            if (isHeadlessRenderer) {
                return
            }

            // Calculate texture dimensions (max of 2048)
            val clampedWidth = width.clampInt(128, 2048)
            val clampedHeight = height.clampInt(128, 2048)

            val minimalChange = 128
            val needsBitmapResize = lastSize[0] == 0 || lastSize[1] == 0 || minimalChange < abs(width - lastSize[0]) || minimalChange < abs(
                    height - lastSize[1])

            if (needsBitmapResize) {
                lastSize[0] = clampedWidth
                lastSize[1] = clampedHeight
                targetSize[0] = clampedWidth
                targetSize[1] = clampedHeight

                if (force) {
                    textWorkerTask.run()
                } else {
                    textWorkerTask.start()
                }
            } else {
                // No redraw is needed, so the in-flight mark is released here because the worker
                // will not release it.
                cacheInvalid = false
            }
        }
    }

    /**
     * Hit-tests a tap against the sprite's rotated rectangle, grown by 10 density units on each
     * side, in screen coordinates. All pooled objects go back to the pool before returning.
     */
    override fun doRespondOnClick(event: TouchTracker): Boolean {
        val objectPool = ObjectPool.obtain()
        val destinationRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        destinationRect.inset(-uiDensity * 10, -uiDensity * 10)
        objectPool.add(destinationRect)
        val matrix = obtainSpriteMatrix()
        matrix.postConcat(imageToScreenUITransformation)
        objectPool.add(matrix)
        val inLayer = event.isPointerInside(0, destinationRect, matrix)
        objectPool.recycle()
        return inLayer
    }

    /**
     * Measures the sprite on the screen and updates the texture size with it.
     *
     * @param forceLoad load even if the setup is not done yet.
     */
    open fun loadBitmapCache(forceLoad: Boolean = false) {
        // Parsed as (!forceLoad && !isSetupDone) || isHeadlessRenderer. When there is nothing to
        // draw it only releases cacheInvalid.
        if (!forceLoad && !isSetupDone || isHeadlessRenderer) {
            cacheInvalid = false
        } else {
            val destinationRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
            updateTextureSize(destinationRect.width().roundToInt(), destinationRect.height().roundToInt(), forceLoad)
            destinationRect.recycle()
        }
    }

    /**
     * Returns the bounds of the text in a pooled rect.
     */
    fun obtainTextRect(): PooledRect {
        // The live drawer is only read on the UI thread; other threads go through its thread-safe
        // view. The caller owns the returned rect and must recycle it.
        val rect = if (ThreadUtils.thisIsUiThread()) {
            textDrawer.getBounds(PooledRect.obtain())
        } else {
            textDrawer.threadSafe.getBounds(PooledRect.obtain())
        }
        return rect
    }

    /**
     * Reports failure until initializeText has run. It then releases the in-flight mark and zeroes
     * lastSize so that the first measure after setup always draws the texture.
     */
    override fun glSetup(): Boolean {
        if (!isReady) {
            return false
        }
        cacheInvalid = false
        lastSize[0] = 0
        lastSize[1] = 0
        return true
    }

    /**
     * Keeps the text's mirror state equal to the image's horizontal flip by toggling only when the
     * two differ.
     */
    fun syncTransformSettings(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != textSettings.isHorizontalMirrored()) {
            textSettings.flipHorizontal()
        }
    }

    /**
     * Brings the drawer in line with the current style, fixes the text width, lays the text out
     * and starts a texture redraw. A call during an in-flight draw is deferred through
     * isRenderPending unless force is set.
     */
    open fun refreshTexture(force: Boolean = false) {
        if (!isReady) {
            return
        }
        if (force || !cacheInvalid) {
            cacheInvalid = true
            // Zeroing lastSize makes updateTextureSize treat this as a size change and redraw even
            // when the on-screen size is unchanged.
            lastSize[0] = 0
            lastSize[1] = 0

            val drawer = textDrawer
            val textPaint = drawer.textPaint
            textStyle.let { typefaceState ->
                val needsNewTypeface = textPaint.typeface != typefaceState.typeface
                val needsNewText = drawer.text != typefaceState.text

                // Set, as preparation for the next steps
                if (needsNewText) {
                    useShadow = shadowSupported && TextDrawer.needsShadow(typefaceState.text)
                }

                textPaint.textAlign = typefaceState.align

                // Setup
                when {
                    // Changed text or typeface goes through setAutoSize and updateText; with
                    // autoScale the width is then refitted to the view. A negative stickerWidth
                    // means no width is stored yet, so one is computed. Otherwise the stored width
                    // is pushed into the drawer as its wrap width.
                    needsNewTypeface || needsNewText -> {
                        textPaint.typeface = typefaceState.typeface
                        textDrawer.setAutoSize(autoScale)
                        textDrawer.updateText(typefaceState.text, autoScale)

                        if (autoScale) {
                            applyStoredVector()
                        } else {
                            applyTextSize()
                        }
                    }
                    textSettings.stickerWidth < 0 -> applyStoredVector()
                    else -> applyTextSize()
                }
            }

            textDrawer.layout()
            // The force flag is passed on, so a forced refresh measures and draws synchronously
            // even before setup is done.
            loadBitmapCache(force)
            render()
        } else {
            isRenderPending = true
        }
    }

    /**
     * Fits the text width to the visible area and stores it as stickerWidth. Drawer units are 1000
     * per sprite height, so naturalScale converts between them. For example, a sprite height of 50
     * px gives naturalScale 0.05; an 800 px visible width becomes 16000 units for fitWidth, and
     * the fitted result is multiplied back by 0.05.
     */
    fun applyStoredVector() {
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        spriteVector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
        val visibleRect = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtain())
        val naturalScale = vector.sourceHeight / 1000f
        spriteVector.setSourceTextWidth(textDrawer.fitWidth((visibleRect.width() / naturalScale).roundToInt()) * naturalScale)
        visibleRect.recycle()
        textSettings.stickerWidth = spriteVector.relativeTextWidth.toDouble()
        vector.recycle()
    }

    /**
     * Sets the drawer's wrap width in its 1000-per-height units. For example, a sprite 400 px wide
     * and 50 px high gives a maximum width of 8000.
     */
    fun applyTextSize() {
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        textDrawer.setMaxWidth((vector.sourceWidth * 1000f / vector.sourceHeight).roundToInt())
        vector.recycle()
    }
    // endregion

    // region UI Methods

    /**
     * Resets the current sprite to it default position and rotation.
     */
    open fun resetSpriteVector() {
        // Centres the sprite in the visible rect. Its width is 75% and its height 5% of the rect's
        // shorter side; for example, a 1000×800 rect gives 600×40. The result is written into the
        // settings before the width is refitted.
        val objectPool = ObjectPool.obtain()
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        objectPool.add(vector)
        val bounds = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtain())
        objectPool.add(bounds)

        // SpriteVector unit == pixel
        vector.setScreen(
                x = bounds.centerX(),
                y = bounds.centerY(),
                width = minOf(bounds.width(), bounds.height()) * .75F,
                height = .05F * minOf(bounds.width(), bounds.height()),
                rotation = 0F)

        textSettings.applyTransform(
                vector.relativeX.toDouble(),
                vector.relativeY.toDouble(),
                vector.sourceRotation,
                vector.relativeHeight.toDouble(),
                vector.relativeWidth.toDouble())

        // Starts a new text in the same mirror state as the flipped image.
        if (transformSettings.isHorizontalFlipped != textSettings.isHorizontalMirrored()) {
            textSettings.flipHorizontal()
        }

        applyStoredVector()
        objectPool.recycle()
    }

    //endregion

    // region Layer methods
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        textSettings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        textSettings.removeCallback(this)
    }

    /**
     * Draws the text texture as a GL quad. The preview path reuses the worker's texture; the
     * export path draws the text straight into the texture at the requested output resolution.
     */
    override fun onDrawLayer(requested: ImageInfo) {
        val objectPool = ObjectPool.obtain()

        // Draw dynamic text in UI
        val renderDynamic = requested.isEmpty && !isHeadlessRenderer
        // Local name for the requested region in output pixels; it hides the imageSize property
        // inside this method.
        val imageSize = requested.filter
        // This px rect only have the size of the text
        val spritePxTextRect = obtainSpriteDestinationRect(requested.cropRect)
        objectPool.add(spritePxTextRect)

        // The preview waits for the first worker draw, but the export path always draws because it
        // fills the texture itself below.
        if (isBitmapReady || !renderDynamic) {
            val surfaceTransformationRect = transformSettings.getCropRect(requested.cropRect)
            objectPool.add(surfaceTransformationRect)
            // Init the matrix for this render step.
            val transformMatrix = obtainSpriteMatrix()
            objectPool.add(transformMatrix)
            // Maps the sprite from source image coordinates into the requested crop space.
            transformMatrix.postConcat(requested.cropRect)

            // Each preview frame posts a re-measure, so the texture follows zoom changes at most
            // one worker pass behind.
            if (renderDynamic) {
                glLayerRect.setShape(spritePxTextRect, transformMatrix, imageSize)
                glLayerRect.setTexturePosition(spritePxTextRect, transformMatrix, surfaceTransformationRect)
                ThreadUtils.postToMainThread(loadBitmapCacheTask)
            } else {
                val workerSafe = textDrawer.threadSafe.obtainWorkerSafe()

                // The quad covers the whole requested region, and the text is drawn into a texture
                // of that same size.
                glLayerRect.setShape(imageSize, null, imageSize)
                glLayerRect.setTexturePosition(imageSize, null, surfaceTransformationRect)

                val selfFrame = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
                val textFrame = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
                val selfToTextFrame = TransformMatrix.obtainIn(objectPool)
                val textRect = workerSafe.obtainRealRectWithBounds()
                objectPool.add(textRect)
                // Moves the layout bounds to the origin because the drawer's canvas starts at
                // zero.
                textRect.offset(-textRect.left, -textRect.top)

                writeCorners(textRect, selfFrame)
                writeCorners(spritePxTextRect, textFrame)
                // Four corner pairs map the drawer's rect onto the sprite pixel rect; the sprite
                // matrix then places it in the image, and the translation shifts it into the
                // requested region's local coordinates.
                selfToTextFrame.setPolyToPoly(selfFrame, 0, textFrame, 0, 4)
                selfToTextFrame.postConcat(transformMatrix)
                selfToTextFrame.postTranslate(-imageSize.left, -imageSize.top)

                // Update the stickerTexture
                if (imageSize.width() > 1f || imageSize.height() > 1f) {
                    glTexture.setSize(imageSize.width().roundToInt(), imageSize.height().roundToInt())
                    val success: Unit? = glTexture.lockCanvas()?.let { canvas ->
                        try {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                            canvas.setMatrix(selfToTextFrame)
                            drawText(canvas, textSettings.stickerConfig, workerSafe)
                        } finally {
                            glTexture.unlockCanvas()
                        }
                    }
                    // A null result means no canvas could be locked. The frame is flagged
                    // incomplete and pooled objects are returned before leaving.
                    if (success == null) {
                        flagAsIncomplete()
                        objectPool.recycle()
                        return
                    }
                }
            }

            // Percentage x position on the image rect
            val dynamicXPos = surfaceTransformationRect.centerX() / imageSize.width()
            // Percentage y position on the image rect
            val dynamicYPos = surfaceTransformationRect.centerY() / imageSize.height()
            // Percentage x scale on the image rect
            val dynamicXScale = surfaceTransformationRect.width() / imageSize.width()
            // Percentage y scale on the image rect
            val dynamicYScale = surfaceTransformationRect.height() / imageSize.height()

            // Without a created texture, the frame is flagged incomplete and isBitmapReady is
            // cleared so that the preview waits for a new worker draw.
            if (!glTexture.isCreated) {
                flagAsIncomplete()
                isBitmapReady = false
            } else {
                // The program must be in use before its uniforms are set; the quad is then bound,
                // drawn and released.
                glLayerRect.useProgram(glProgramSticker)
                glProgramSticker.setTexture(glTexture)
                glProgramSticker.setColorMatrix(textSettings.getEnsuredColorFilterMatrix())
                glProgramSticker.setOutsideColor(defaultColor)
                glProgramSticker.setTextureRect(dynamicXPos, dynamicYPos, dynamicXScale, dynamicYScale)
                glLayerRect.bind()
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }

        objectPool.recycle()
    }

    /**
     * Selection frame, snap guides and gesture handles are drawn only while the layer is movable;
     * the pool is recycled before the handles are updated.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (isMovable()) {
            val objectPool = ObjectPool.obtain()
            val screenBounds = obtainSpriteScreenBounds(false)
            objectPool.add(screenBounds)
            val rotatedScreenBounds = obtainSpriteScreenBounds(true)
            objectPool.add(rotatedScreenBounds)
            val vector = obtainSpriteVector(imageToScreenUITransformation)
            objectPool.add(vector)
            val visibleRect = showState.getTransformedRect(imageToScreenUITransformation, PooledRect.obtain())
            objectPool.add(visibleRect)
            val spritePosition = TransformedVector.obtain()
            objectPool.add(spritePosition)
            spritePosition.setDestination(vector.screenX, vector.screenY, rotation = vector.screenRotation)
            spriteRenderer.draw(canvas, spritePosition, visibleRect, rotatedScreenBounds, visibleRect)
            objectPool.recycle()
            updateUIElements()
            gestureHandler.draw(canvas)
        }
    }

    /**
     * Builds the text box around the origin in the target space. The layout bounds are centred
     * using half their right and bottom, padded by scaledPadding and scaled by sourceHeight/1000.
     * For example, bounds of 2000×1000 units with 100 units of padding and a 50 px sprite height
     * give a box from -55 to 55 by -30 to 30 px. The caller recycles it.
     */
    open fun obtainSpriteDestinationRect(transformation: TransformMatrix): PooledRect {
        val vector = obtainSpriteVector(transformation)
        val scale = vector.sourceHeight / 1000f
        val rect = obtainTextRect()
        rect.offset(-rect.right / 2f, -rect.bottom / 2f)
        rect.inset(-scaledPadding, -scaledPadding)
        rect.scale(scale)
        vector.recycle()
        return rect
    }

    /**
     * Translates to the sprite position, then mirrors, then rotates, both about that position. The
     * order keeps the mirror in the sprite's own frame before rotation.
     */
    open fun obtainSpriteMatrix(): TransformMatrix {
        val vector = obtainSpriteVector(null)
        val transformation = TransformMatrix.obtain()
        transformation.postTranslate(vector.sourceX, vector.sourceY)
        if (textSettings.isHorizontalMirrored()) {
            transformation.postScale(-1F, 1F, vector.sourceX, vector.sourceY)
        }
        transformation.postRotate(vector.sourceRotation, vector.sourceX, vector.sourceY)
        vector.recycle()
        return transformation
    }

    /**
     * Same box as obtainSpriteDestinationRect but in screen pixels, re-centred, then moved,
     * mirrored and optionally rotated about the sprite centre. mapRect returns the axis-aligned
     * bounds of the mapped box.
     */
    open fun obtainSpriteScreenBounds(rotated: Boolean = true): PooledRect {
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        val destinationRect = obtainTextRect()
        val scale = vector.screenHeight / 1000F
        destinationRect.offset(-destinationRect.right / 2f, -destinationRect.bottom / 2f)
        destinationRect.inset(-scaledPadding, -scaledPadding)
        destinationRect.scale(scale)
        destinationRect.offset(-destinationRect.centerX(), -destinationRect.centerY())
        val transformation = TransformMatrix.obtain()
        transformation.postTranslate(vector.screenX, vector.screenY)
        if (textSettings.isHorizontalMirrored()) {
            transformation.postScale(-1F, 1F, vector.screenX, vector.screenY)
        }
        if (rotated) {
            transformation.postRotate(vector.screenRotation, vector.screenX, vector.screenY)
        }
        transformation.mapRect(destinationRect)
        transformation.recycle()
        vector.recycle()
        return destinationRect
    }

    /**
     * Taken from the pool and filled from the settings' relative values; the caller must recycle
     * it.
     */
    open fun obtainSpriteVector(transformation: TransformMatrix?): SpriteVector {
        return SpriteVector.POOL.obtain().apply {
            setTransformation(transformation, imageSize.width, imageSize.height)
            setRelative(
                    textSettings.getX().toFloat(),
                    textSettings.getY().toFloat(),
                    textSettings.stickerWidth.toFloat(),
                    textSettings.clampedTextSize.toFloat(),
                    textSettings.getRotation())
        }
    }

    // Padding around the text, relative to the line height.
    val scaledPadding: Float
        get() = textDrawer.lineHeight / 5

    /**
     * After a rebind the GL texture contents cannot be relied on, so the size is zeroed to force
     * the next measure to redraw.
     */
    override fun onRebound() {
        super.onRebound()
        cacheInvalid = false
        lastSize[0] = 0
        lastSize[1] = 0
        render()
    }

    /**
     * At touch down the settings are captured in tempSpriteVector and the start is snapped. Later
     * events rebuild spriteVector from that snapshot plus the diff from event.previous, then write
     * the result to the settings. A resize handle drag changes only the text width.
     */
    override fun onMotionEvent(event: TouchTracker) {
        val objectPool = ObjectPool.obtain()
        if (isMovable()) {
            updateUIElements()
            tempSpriteVector.setTransformation(
                    imageToScreenUITransformation,
                    imageSize.width,
                    imageSize.height)
            spriteVector.setTransformation(
                    imageToScreenUITransformation,
                    imageSize.width,
                    imageSize.height)
            previewVector.setTransformation(
                    imageToScreenUITransformation,
                    imageSize.width,
                    imageSize.height)

            val destinationInScreen = obtainSpriteScreenBounds()
            objectPool.add(destinationInScreen)
            // Copy of the stage rect, used as the snapping area and as the limit for the sprite
            // centre.
            val voxel = PooledRect.obtainIn(objectPool).also { it.set(showState.stageRect) }

            when {
                event.isTouchDown -> {
                    tempSpriteVector.setRelative(
                            textSettings.getX().toFloat(),
                            textSettings.getY().toFloat(),
                            textSettings.stickerWidth.toFloat(),
                            textSettings.clampedTextSize.toFloat(),
                            textSettings.getRotation())

                    val child = gestureHandler.findChildAt(event.previous.getPoint(0))
                    // A resize drag also pins the focus point to the sprite centre, so the radius
                    // change is measured from there.
                    if (child != null && child.type == GestureHandler.RESIZE_HANDLE) {
                        isDragging = true
                        isRotating = true

                        previewVector.setScreenTransform(
                                x = child.x(),
                                y = child.y())

                        // only the width is relevant as it indicates
                        //  the current font size
                        previewVector.relativeTextWidth = textSettings.stickerWidth.toFloat()
                    } else {
                        isDragging = false
                        // A transform handle makes even a one-finger drag rotate around the sprite
                        // centre.
                        isRotating = child is TransformHandle
                    }

                    if (isRotating) {
                        lastX = tempSpriteVector.screenX
                        lastY = tempSpriteVector.screenY
                        event.previous.setFocusPoint(lastX, lastY)
                    }

                    val move = event.previous.computeDiff()
                    objectPool.add(move)
                    tempSpriteVector.setScreenTransform(
                            x = spriteRenderer.snapStartX(
                                    tempSpriteVector.screenX,
                                    voxel,
                                    destinationInScreen),
                            y = spriteRenderer.snapStartY(
                                    tempSpriteVector.screenY,
                                    voxel,
                                    destinationInScreen),
                            rotation = spriteRenderer.snapRotation(tempSpriteVector.screenRotation, move.distance))
                    // Clears snap state from an earlier gesture before the new gesture's moves.
                    spriteRenderer.reset()
                }

                event.isActionUp -> spriteRenderer.reset()

                else -> {
                    if (isRotating) {
                        event.previous.setFocusPoint(lastX, lastY)
                    }

                    if (isDragging) {
                        val move = event.previous.computeDiff()
                        // The box grows on both sides of the centre, so the width changes by twice
                        // the radius change; for example, 300 px plus a 20 px radius change gives
                        // 340 px.
                        val newWidth = previewVector.screenTextWidth + TransformDiffUtils.radiusDelta(move, previewVector.screenX, previewVector.screenY) * 2F
                        // One line height in screen pixels, so the box can never be narrower than
                        // a single line.
                        val minWidth = textDrawer.lineHeight * tempSpriteVector.sourceHeight / 1000F
                        spriteVector.screenTextWidth = newWidth.coerceAtLeast(minWidth)
                        textSettings.stickerWidth = spriteVector.relativeTextWidth.toDouble()
                        move.recycle()
                        // Rewraps the text at the new width.
                        applyTextSize()
                    } else {
                        spriteVector.setScreen(
                                tempSpriteVector.screenX,
                                tempSpriteVector.screenY,
                                tempSpriteVector.screenWidth,
                                tempSpriteVector.screenHeight,
                                tempSpriteVector.screenRotation)

                        val move = event.previous.computeDiff()
                        objectPool.add(move)
                        spriteVector.translateScreen(
                                move.xDiff,
                                move.yDiff)
                        spriteVector.screenWidth = spriteVector.screenWidth * move.scale
                        spriteVector.screenHeight = spriteVector.screenHeight * move.scale
                        // Multi-angle snapping is used when two fingers are down or a handle
                        // rotation is active.
                        spriteVector.screenRotation = spriteRenderer.snapRotationMulti(spriteVector.screenRotation + move.angleDiff, move.distance, event.pointerCount > 1 || isRotating)

                        spriteVector.setScreenPosition(
                                spriteRenderer.snapPositionX(spriteVector.screenX,
                                        voxel,
                                        destinationInScreen),
                                spriteRenderer.snapPositionY(spriteVector.screenY,
                                        voxel,
                                        destinationInScreen))
                        // Snapping runs first, then the centre is clamped into the stage so the
                        // sprite cannot be dragged off it.
                        spriteVector.setScreenPosition(
                                spriteVector.screenX.clamp(voxel.left, voxel.right),
                                spriteVector.screenY.clamp(voxel.top, voxel.bottom))

                        textSettings.applyTransform(
                                spriteVector.relativeX.toDouble(),
                                spriteVector.relativeY.toDouble(),
                                spriteVector.sourceRotation,
                                spriteVector.relativeHeight.toDouble(),
                                spriteVector.relativeWidth.toDouble())

                        // The snap offset is added to the snapshot, so later moves continue from
                        // the snapped position instead of jumping back.
                        if (spriteRenderer.isSnapped) {
                            tempSpriteVector.translateScreen(
                                    spriteRenderer.snapOffsetX,
                                    spriteRenderer.snapOffsetY)
                        }
                    }
                }
            }

            render()
        }
        objectPool.recycle()
    }

    /**
     * Position, color, mode and placement changes only need a redraw of the existing texture.
     * Config, bounding box and revert events change the layout and so redraw the texture.
     */
    override fun onStateChangeEvent(event: String) {
        if (isSetupDone) {
            when (event) {
                "TextLayerSettings.SpriteLayer.COLOR_FILTER",
                "TextLayerSettings.SpriteLayer.POSITION",
                "TextLayerSettings.EDIT_MODE",
                "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> render()

                "TextLayerSettings.CONFIG",
                "TextLayerSettings.BOUNDING_BOX",
                "TextLayerSettings.STATE_REVERTED" -> refreshTexture()
            }
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * The transformation is taken from the show state, and needsRelayout makes imageSize re-read
     * the source size before the text is reinitialized.
     */
    override fun setImageRect(rect: Rect) {
        this.imageToScreenUITransformation = showState.obtainImageTransformation()
        needsRelayout = true
        initializeText()
    }

    /**
     * Passes the sprite position and rotation in source coordinates, plus the padded box size, to
     * the gesture handler so that its handles line up with the text.
     */
    private fun updateUIElements() {
        obtainSpriteDestinationRect(imageToScreenUITransformation)
        val vector = SpriteVector.POOL.obtain()
        vector.setTransformation(imageToScreenUITransformation, imageSize.width, imageSize.height)
        vector.setRelative(
                textSettings.getX().toFloat(),
                textSettings.getY().toFloat(),
                textSettings.stickerWidth.toFloat(),
                textSettings.clampedTextSize.toFloat(),
                textSettings.getRotation())
        val voxel = PooledRect.obtain()
        gestureHandler.setTransformation(imageToScreenUITransformation)
        gestureHandler.setPosition(vector.sourceX, vector.sourceY)
        gestureHandler.setRotation(vector.sourceRotation)
        voxel.recycle()

        val destination = obtainSpriteDestinationRect(imageToScreenUITransformation)
        gestureHandler.setSize(destination.width(), destination.height())
        destination.recycle()
        vector.recycle()
    }

    /**
     * Synchronized because both the worker and the export path call it with the shared
     * backgroundPaint. It fills the padded box with the background color, optionally adds the
     * shadow pass, then draws the text in its color; the canvas state is restored in every case.
     */
    @Synchronized
    open fun drawText(canvas: Canvas, config: TextStyle, workerSafe: TextDrawer.WorkerSafeDrawer) {
        val textPaint = workerSafe.textPaint
        backgroundPaint.color = config.backgroundColor
        val boundingBox = workerSafe.obtainRealRectWithBounds()

        canvas.save()
        try {
            canvas.translate(-boundingBox.left, -boundingBox.top)
            canvas.drawRect(boundingBox, backgroundPaint)
            if (useShadow) {
                // The shadow is drawn into a quarter sized bitmap
                val shadowScale = 4f
                // The shadow bitmap is a quarter of the box size on each side; for example, an
                // 800×200 box gives a 200×50 bitmap.
                val bitmap = Bitmap.createBitmap((boundingBox.width() / shadowScale).roundToInt(), (boundingBox.height() / shadowScale).roundToInt(), Bitmap.Config.ARGB_8888)
                val shadowCanvas = Canvas(bitmap)
                shadowCanvas.save()
                shadowCanvas.scale(1 / shadowScale, 1 / shadowScale)
                shadowCanvas.translate(-boundingBox.left, -boundingBox.top)
                // First pass paints white; the second pass erases the text widened by an 8-unit
                // stroke, which the quarter scale turns into 2 bitmap pixels. Style and xfermode
                // are reset afterwards because the paint is shared with the main draw.
                textPaint.color = Color.WHITE
                workerSafe.draw(shadowCanvas, true)
                textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = shadowScale * 2
                workerSafe.draw(shadowCanvas, false)
                textPaint.style = Paint.Style.FILL
                textPaint.xfermode = null
                shadowCanvas.restore()
                // Stretches the small bitmap back over the box; bitmapPaint's filtering softens
                // the enlarged pixels.
                canvas.drawBitmap(bitmap, null, boundingBox, bitmapPaint)
            }
            boundingBox.recycle()
            // Set after the shadow pass, which left the paint white.
            textPaint.color = config.textColor
            workerSafe.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    //endregion

    /** Writes the corners top-left, bottom-left, top-right, bottom-right, the order of the GL frame. */
    private fun writeCorners(rect: PooledRect, out: FloatArray) {
        out[0] = rect.left; out[1] = rect.top; out[2] = rect.left; out[3] = rect.bottom
        out[4] = rect.right; out[5] = rect.top; out[6] = rect.right; out[7] = rect.bottom
    }

    /**
     * Settings shared by all text layers. Those passed to SpriteRenderer take effect only for
     * layers constructed after a change.
     */
    companion object {

        /** Whether typed text may hold emoji (the text input filter drops them otherwise). */
        @JvmStatic
        var allowEmojis = true

        /**
         * When false, drawText never draws the shadow, whatever the text is.
         */
        var shadowSupported = false

        /**
         * When set, changed text is refitted to the view by applyStoredVector; otherwise the
         * stored width is applied unchanged.
         */
        var autoScale = true

        /**
         * RGBA as 0..1 fractions (24/255 is about 0.094), passed to the sticker program as its
         * outside color.
         */
        var defaultColor = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)

        var defaultStrokeWidth = 10f

        var minScale = 0.05f

        var minRotation = 0.05f

        var minTranslation = 0.05f

        var minPadding = 0.05f

        var flipAllowed = true

        var keepAspect = true

        var snapAnglesCoarse = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        var angleSnapsCopy = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Refers to the same array object as angleSnapsCopy, so changing an element through either
         * name changes both.
         */
        var angleSnaps = angleSnapsCopy
    }
}
