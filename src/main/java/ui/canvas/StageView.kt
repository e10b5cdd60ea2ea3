/*
 * Renders the editor's image stage and sends touch input either to a pinch or drag zoom of the
 * whole canvas or to the editor's layers. setupRoxOperator builds an OperationChain whose change
 * callback leads back to updateView, and each renderFrame drives that chain, optionally saving a
 * bitmap capture through the shared companion flags. The layer list is read only between lockRead
 * and unlockRead, and layers get attach, size, draw and motion callbacks from the view's
 * lifecycle. Touch events are mapped into image space, and handleTouchInput keeps gesture flags
 * across events from touch down until action up.
 */
package ui.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import app.events.StateHandler
import app.license.ClassLoaderSource
import res.ViewIds
import geometry.PooledRect
import geometry.RectPool
import geometry.TransformMatrix
import glstate.GlScissor
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.OperationChain
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils
import opengl.GlFrameBufferTexture
import ui.state.UiSurfaceView

/**
 * Registered as the change listener of its own operation chain, so onChanged runs whenever that
 * chain changes.
 */
abstract class StageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : UiSurfaceView(context, attrs, defStyleAttr), OperationChain.ChangeListener {
    /**
     * Set while a one- or two-finger canvas gesture is running, and cleared on any event that
     * reports action up.
     */
    private var twoFingerActive = false
    private var oneFingerActive = false
    /**
     * startScale, startTranslationX and startTranslationY are captured at touch down, and each
     * later move event is computed from them rather than added to the previous event's result.
     */
    var startScale = 0f
    /**
     * User zoom on top of the fitted base scale, kept between 1 and maxZoom. A value of 1 means
     * the crop rect just fits the visible stage.
     */
    var scale = 1f
    /**
     * Float.MIN_VALUE means not yet set. The first onSizeChanged stores w / h, for example 1080 /
     * 1920 = 0.5625, and later size changes keep that value.
     */
    var aspectRatio = Float.MIN_VALUE
    var startTranslationX = 0f
    var startTranslationY = 0f
    /**
     * Offset of the crop centre from the visible stage centre in stage pixels, clamped in
     * handleTouchInput to the overhang of the zoomed crop.
     */
    private var translationX = 0f
    private var translationY = 0f
    /**
     * RGBA floats handed to the GL clear color in setupGlState. They are replaced from
     * LayerListSettings on attach and in applyBackgroundColor.
     */
    var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)
    /**
     * Built by setupRoxOperator and released and nulled on detach. Every render call goes through
     * a safe call, so nothing renders while it is null.
     */
    var roxOperator: OperationChain? = null

    init {
        id = ViewIds.stageView
    }

    /**
     * Builds no chain and returns false while the stage is empty or the image rect is at most 1
     * pixel wide. Otherwise it returns true.
     */
    override fun setupRoxOperator(): Boolean {
        if (stage.width() > 0 && stage.height() > 0) {
            if (showState.getImageRect().width() > 1) {
                // The chain gets its export operations from the save state and its full operation
                // list through ClassUtils, then reports changes back to this view.
                val roxOperator = OperationChain(stateHandler, false)
                roxOperator.setExportOperations(*editorSaveState.roxOperationClasses)
                roxOperator.setOperations(*ClassUtils.recursiveClassArrayLoad(ClassLoaderSource.operationStack, RoxOperation::class.java))
                roxOperator.listener = this
                this.roxOperator = roxOperator
                return true
            }
        }
        return false
    }

    override fun setupGlState() {
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)
        GlScissor.setClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])
        // GL state is set before the first frame is drawn with it.
        renderFrame()
    }

    /**
     * The image-to-stage transformation, copied from the show state on attach and in
     * applyShowState. renderFrame copies it into glSafeTransformation before any render call.
     */
    var uiSafeTransformation: TransformMatrix = TransformMatrix.permanent()
    var glSafeTransformation: TransformMatrix = TransformMatrix.permanent()

    /**
     * Always anchored at 0,0 and sized to the view in onSizeChanged.
     */
    var stage = Rect()

    /**
     * Each state model is fetched from stateHandler on first access, so stateHandler must be
     * usable before any of these properties is read.
     */
    val editorSaveStateLazy = lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val editorSaveState by editorSaveStateLazy
    val layerListSettingsLazy = lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
    private val layerListSettings by layerListSettingsLazy

    val transformSettingsLazy = lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val transformSettings by transformSettingsLazy
    val canvasSettingsLazy = lazy { stateHandler.getStateModel(CanvasSettings::class.java) }
    private val canvasSettings by canvasSettingsLazy

    /**
     * True once a layer has received motion events in the current gesture. When another branch
     * takes over, cancelLayerEvent is called once and the flag is cleared.
     */
    private var layerTouched = false
    /**
     * A layer dragged without being selected, used only when moveSpritesWithoutSelection is on.
     * While it is set, two-finger zoom is blocked, and it stays the drag target until action up.
     */
    var currentTempMovableLayer: AbsLayerSettings? = null

    override var allowBackgroundRender = false

    /**
     * Every pass over layerSettingsList is wrapped in lockRead() and unlockRead() in try/finally, so unlockRead runs
     * even when a layer throws.
     */
    fun findTouchedLayer(touchTracker: TouchTracker): AbsLayerSettings? {
        layerListSettings.lockRead()
        try {
            // Reversed, so the last layer in the list is tested first and the first selectable
            // layer that reports a hit wins.
            for (layerSettings in layerListSettings.layerSettingsList.asReversed()) {
                if (layerSettings.getLayer().isSelectable && layerSettings.getLayer().doRespondOnClick(touchTracker)) {
                    return layerSettings
                }
            }
        } finally {
            layerListSettings.unlockRead()
        }
        return null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        aspectRatio = if (aspectRatio == Float.MIN_VALUE) w.toFloat() / h else aspectRatio
        stage.set(0, 0, w, h)
        layerListSettings.lockRead()
        try {
            // Every layer is resized here, whatever its onAttached result, unlike in
            // updateLayerSizes.
            layerListSettings.layerSettingsList.forEach {
                it.getLayer().onSizeChanged(stage.width(), stage.height())
            }
        } finally {
            layerListSettings.unlockRead()
        }
    }

    open fun updateView() {
        // Shared refresh hook: changes to settings, the show state, the background and the chain
        // all end here.
        updateEnabledState(false)
    }

    override fun updateEnabledState(enabled: Boolean) {
        // The update passes through when attached, or when editorSaveState.isExporting() is true even if
        // detached.
        if (isAttached() || editorSaveState.isExporting()) {
            super.updateEnabledState(enabled)
        }
    }

    fun updateLayerSizes() {
        // Does nothing while detached, and resizes only those layers whose onAttached() returns
        // true.
        if (isAttached()) {
            layerListSettings.lockRead()
            try {
                layerListSettings.layerSettingsList.forEach {
                    val layer = it.getLayer()
                    if (layer.onAttached()) {
                        layer.onSizeChanged(stage.width(), stage.height())
                    }
                }
            } finally {
                layerListSettings.unlockRead()
            }
        }
    }

    /**
     * Reused buffers passed to zoomToPoint on each move event, so no arrays are allocated per
     * event.
     */
    val targetCenter = FloatArray(2)
    val targetOffset = FloatArray(2)

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        showState.setStage(this)
        // The obtained matrix is copied into uiSafeTransformation before it is recycled, so the
        // copy stays valid.
        val matrix = showState.obtainImageTransformation()
        uiSafeTransformation.set(matrix)
        matrix.recycle()
        backgroundColor = stateHandler.getSettings(LayerListSettings::class.java).backgroundColorRgba
        layerListSettings.lockRead()
        try {
            layerListSettings.layerSettingsList.forEach {
                it.getLayer().onAttached()
            }
        } finally {
            layerListSettings.unlockRead()
        }
        // Layers are notified first, then resized to the current stage, and only then is the view
        // refreshed.
        updateLayerSizes()
        updateView()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerListSettings.lockRead()
        try {
            layerListSettings.layerSettingsList.forEach {
                it.getLayer().onDetached()
            }
        } finally {
            layerListSettings.unlockRead()
        }
        // The chain is released and nulled, so setupRoxOperator must build a new one before
        // anything renders again.
        roxOperator?.onRelease()
        roxOperator = null
        showState.setStage(null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The plain background color is painted only until renderFrame reports the first preview
        // through notifyPreviewRendered.
        if (!showState.isPreviewRendered()) {
            canvas.drawColor(stateHandler.getSettings(LayerListSettings::class.java).backgroundColor)
        }
        layerListSettings.lockRead()
        try {
            layerListSettings.layerSettingsList.forEach {
                // Only layers that implement LayerContract with willDrawUi true draw on this
                // canvas. They draw in list order, the reverse of the hit-test order.
                val layer = it.getLayer()
                (layer as? LayerContract)?.let { t ->
                    if (t.willDrawUi) {
                        t
                    } else {
                        null
                    }
                }?.onDrawUI(canvas)
            }
        } finally {
            layerListSettings.unlockRead()
        }
    }

    override fun invalidate() {
        super.invalidate()
    }

    override fun postInvalidate() {
        super.postInvalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The tracker maps the touches from the stage into the image, where the layers hit-test and move
        // them; its previous (screen event) keeps them in stage pixels. The matrices are recycled right
        // after building the tracker, and the tracker is released in finally even if handling throws.
        val imageToStage = showState.obtainImageTransformation()
        val matrix = imageToStage.createInverted()
        imageToStage.recycle()
        val touchTracker = TouchTracker.obtainWithMatrix(event, matrix)
        matrix.recycle()
        try {
            return handleTouchInput(touchTracker)
        } finally {
            touchTracker.recycle()
        }
    }

    open fun handleTouchInput(event: TouchTracker): Boolean {
        // Input mode flags checked against the show state.
        val oneFingerInput = !(canvasSettings.moveSpritesWithoutSelection)
                && showState.hasCanvasMode(1)
                && event.pointerCount == 1
        // Two-finger zoom is off while a layer is dragged without selection, so that gesture keeps
        // going to the layer.
        val twoFingerInput = currentTempMovableLayer == null
                && showState.hasCanvasMode(2)
                && event.pointerCount == 2
        val pressOnLayer = showState.hasCanvasMode(4)
                && event.isDoubleTap
        val doubleTap = showState.hasCanvasMode(8)
                && event.wasDoubleTap()
        // Once a one- or two-finger gesture is running, events that no longer match either mode
        // are swallowed until event.isActionUp ends it. This keeps a changed finger count from falling
        // through to layer handling.
        if ((oneFingerActive || twoFingerActive) && !(twoFingerInput || oneFingerInput)) {
            if (event.isActionUp) {
                if (layerTouched) {
                    layerTouched = false
                    showState.cancelLayerEvent()
                }
                showState.notifyLayerTouchEnd()
                oneFingerActive = false
                twoFingerActive = false
            }

            return true
        } else {
            oneFingerActive = oneFingerInput
            twoFingerActive = twoFingerInput

            // The branches are tried in order: double tap, then the layer press, then the canvas
            // gesture, and the layer path as the fallback.
            when {
                doubleTap -> showState.notifyLayerDoubleTapped()
                pressOnLayer -> {
                    if (layerTouched) {
                        layerTouched = false
                        showState.cancelLayerEvent()
                    }

                    // If no layer is hit, layer stays null, so a press on empty canvas clears the
                    // selection.
                    var layer: AbsLayerSettings? = null
                    layerListSettings.lockRead()
                    try {
                        for (layerSettings in layerListSettings.layerSettingsList.asReversed()) {
                            if (layerSettings.getLayer().isSelectable && layerSettings.getLayer().doRespondOnClick(event)) {
                                layer = layerSettings
                                break
                            }
                        }
                    } finally {
                        layerListSettings.unlockRead()
                    }
                    layerListSettings.setSelectedLayer(layer)
                }
                oneFingerInput || twoFingerInput -> {
                    if (layerTouched) {
                        layerTouched = false
                        showState.cancelLayerEvent()
                    }
                    // Touch down only takes the snapshot. Later events combine it with the scale
                    // and offset that startDiff reports.
                    if (event.isTouchDown) {
                        startTranslationX = translationX
                        startTranslationY = translationY
                        startScale = scale
                    } else {
                        val startDiff = event.previous.computeDiff()
                        val showState = showState
                        val infoRect = showState.getVisibleStage(PooledRect.obtain())
                        val uiRect = transformSettings.obtainCropRect()
                        // Clamping at 1 stops zooming out at the fitted size.
                        scale = ClampUtils.clamp(startScale * startDiff.scale, 1f, maxZoom)
                        // Example: a visible stage of 1000 x 800 and a crop of 2000 x 1000 give
                        // baseScale min(0.5, 0.8) = 0.5. With scale 2, adjustedScale is 1, so
                        // maxTranslateX is (2000 - 1000) / 2 = 500 and maxTranslateY is (1000 -
                        // 800) / 2 = 100.
                        val baseScale = max(0.001f, min(infoRect.width() / uiRect.width(), infoRect.height() / uiRect.height()))
                        val adjustedScale = baseScale * scale
                        // When the zoomed crop is smaller than the visible stage, the limit is 0
                        // and the crop stays centred.
                        val maxTranslateX = FloatUtils.atLeast((uiRect.width() * adjustedScale - infoRect.width()) / 2, 0f)
                        val maxTranslateY = FloatUtils.atLeast((uiRect.height() * adjustedScale - infoRect.height()) / 2, 0f)
                        translationX = ClampUtils.clamp(startTranslationX - startDiff.xDiff, -maxTranslateX, maxTranslateX)
                        translationY = ClampUtils.clamp(startTranslationY - startDiff.yDiff, -maxTranslateY, maxTranslateY)

                        targetCenter[0] = uiRect.centerX()
                        targetCenter[1] = uiRect.centerY()

                        // The target offset is where the crop centre lands on screen: the visible
                        // stage centre moved by minus the translation.
                        targetOffset[0] = infoRect.centerX() - translationX
                        targetOffset[1] = infoRect.centerY() - translationY

                        showState.zoomToPoint(adjustedScale, targetCenter, targetOffset)
                        // The pooled diff and both rects are recycled only after zoomToPoint has
                        // used the values taken from them.
                        startDiff.recycle()
                        uiRect.recycle()
                        infoRect.recycle()
                    }
                }
                else -> {
                    if (event.isTouchDown) {
                        // The start of a layer touch is signalled before any layer sees the event.
                        showState.notifyLayerTouchStart()
                    }

                    val layer = layerListSettings.currentLayer?.getLayer()
                    // A selected layer takes every event of the gesture, ahead of any unselected
                    // drag.
                    if (layer != null) {
                        layerTouched = true
                        layer.onMotionEvent(event)
                    } else if (canvasSettings.moveSpritesWithoutSelection && (event.isTouchDown || currentTempMovableLayer != null)) {
                        val findTouchedLayer = currentTempMovableLayer ?: findTouchedLayer(event)
                        if (findTouchedLayer != null) {
                            currentTempMovableLayer = findTouchedLayer
                            // The found layer is marked selected only for its onMotionEvent call
                            // and deselected right after, so it stays unselected between events.
                            findTouchedLayer.setSelected(true)
                            layerTouched = true
                            findTouchedLayer.getLayer().onMotionEvent(event)
                            findTouchedLayer.setSelected(false)
                        }
                    }

                    if (event.isActionUp) {
                        if (currentTempMovableLayer != null) {
                            // Ending a drag of an unselected layer records a history entry for
                            // LayerListSettings.
                            stateHandler.getStateModel(HistoryState::class.java).pushHistoryEntry(0, LayerListSettings::class.java)
                        }
                        currentTempMovableLayer = null
                        showState.notifyLayerTouchEnd()
                    }

                }
            }
        }

        // Whichever branch ran, event.isActionUp clears all gesture flags so the next touch starts fresh.
        if (event.isActionUp) {
            layerTouched = false
            oneFingerActive = false
            twoFingerActive = false
        }

        return true
    }

    /**
     * hashCode and equals depend only on the runtime class, so any two views of the same class
     * compare equal.
     */
    override fun hashCode(): Int = this::class.java.hashCode()

    override fun equals(other: Any?): Boolean =
            other != null && this::class.java == other::class.java

    fun refreshStage() {
        refresh()
    }

    fun invalidateView() {
        invalidate()
    }

    fun postInvalidateStage() {
        postRefresh()
    }

    open fun applyShowState(state: EditorShowState) {
        val matrix = state.obtainImageTransformation()
        uiSafeTransformation.set(matrix)
        matrix.recycle()
        updateView()
    }

    fun applyBackgroundColor(state: LayerListSettings) {
        backgroundColor = state.backgroundColorRgba
        updateView()
    }

    fun applyVideoFrameRate(state: LoadState) {
        // The frame rate is set only when a video source exists and its format info is not null.
        state.editorVideoSource?.fetchFormatInfo()?.let {
            setFrameRate(it.frameRate.toFloat())
        }
    }

    open fun onSettingsChanged() {
        updateView()
    }

    override fun enableBackgroundRender() {
        super.enableBackgroundRender()
    }

    fun resetZoomIfNeeded() {
        val showState = showState
        // Any scale below 1.01, such as 1.005, counts as unzoomed and is reset.
        if (showState.getScale() < 1.01f) {
            showState.resetZoom(true)
        }
    }

    open fun renderFrame() {
        // Copied before any render call of the frame.
        glSafeTransformation.set(uiSafeTransformation)
        // Background rendering lasts only while editorSaveState.isExporting() holds. Once it is false, the
        // flag is cleared for good and the full render path below runs.
        if (allowBackgroundRender && !editorSaveState.isExporting()) {
            allowBackgroundRender = false
        }
        if (allowBackgroundRender) {
            // The background path calls render(false) and skips both the preview notice and the
            // capture.
            roxOperator?.render(false)
        } else {
            roxOperator?.render(true)
            showState.notifyPreviewRendered()
            // The capture runs after the preview render. While shouldCapture stays true,
            // lastCapture is replaced on every frame.
            if (shouldCapture) {
                lastCapture = captureBitmap()
            }
        }
    }

    open fun captureBitmap(): Bitmap? {
        // The chain is rendered again into a frame buffer sized to the view. A render failure is
        // printed, and the buffer is still unbound and read.
        val glFrameBufferTexture = GlFrameBufferTexture()
        glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
        glFrameBufferTexture.setSize(width, height)
        try {
            glFrameBufferTexture.bind(true, 0)
            roxOperator?.render(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            glFrameBufferTexture.unbind()
        }

        val stageRect = PooledRect.obtain()
        val visibleCrop = Rect(showState.getImageRect())
        // A zoomed image reaches past the stage: only its part on the stage is in the frame buffer.
        visibleCrop.intersect(0, 0, width, height)
        val left = visibleCrop.left
        // Y offset counted from the stage's bottom edge: a stage height of 1920 and a crop bottom
        // of 1500 give 420.
        val bottom = stage.height() - visibleCrop.bottom
        // right and height hold the width and height of the visible crop, the last two arguments
        // of createBitmap.
        val right = visibleCrop.width()
        val height = visibleCrop.height()
        stageRect.recycle()

        // The frame buffer is made for this capture alone, so it is released once it is read.
        return (if (useCropRect) {
            Bitmap.createBitmap(glFrameBufferTexture.toBitmap(), left, bottom, right, height)
        } else {
            glFrameBufferTexture.toBitmap()
        }).also { glFrameBufferTexture.releaseGlContext() }
    }

    /**
     * Called by the chain built in setupRoxOperator, which holds this view as its listener.
     */
    override fun onChanged() {
        updateView()
    }

    companion object {
        /**
         * Shared by every StageView. The volatile fields can be set from any thread, and the next
         * read sees the new value.
         */
        @Volatile
        var shouldCapture = false
        @Volatile
        var lastCapture: Bitmap? = null
        @Volatile
        var useCropRect = false
        /**
         * Upper bound for the pinch scale in handleTouchInput.
         */
        var maxZoom = 30f
    }
}
