/*
 * Writes the transformed image as a PNG to the output URI in a single chunk. startExport fixes the
 * output size, either the forced size or the crop rect clamped to the maximum texture size, and
 * opens the stream. processChunk waits until the source texture for the crop is available, draws
 * it through GlProgramPreparePNGData into a frame buffer texture of that size, then reads the
 * pixels into an ARGB_8888 bitmap and compresses it. Both GL objects are eager SetupInit values,
 * so they are rebuilt whenever the base class sets up a GL context again.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.OutputStream
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import geometry.PooledRect
import programs.GlProgramPreparePNGData
import storage.UriAccess

class PngSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    private var width = 0
    private var height = 0
    /**
     * Stays null when there is no output URI; processChunk then renders but writes nothing.
     */
    private var outputStream: OutputStream? = null

    /**
     * Eager, so it is recreated together with the program whenever the GL context is
     * reinitialized.
     */
    private val prepareTexture by SetupInit(true) {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_NEAREST)
        }
    }

    private val colorShiftGlProgram by SetupInit(true) {
        GlProgramPreparePNGData()
    }

    override fun startExport() {
        // The rendered crop, as processChunk requests it: the output keeps its size, not the whole source's.
        val sourceRect = transformSettings.transformRect(PooledRect.obtain())
        // Fallback output size from the source rect and GlTexture.maxTextureSize. It is used only when
        // forcedSize is disabled.
        val size = PooledRect.obtain(
                0f, 0f,
                FloatUtils.min(sourceRect.width(), GlTexture.maxTextureSize.toFloat()),
                FloatUtils.min(sourceRect.height(), GlTexture.maxTextureSize.toFloat())
        )
        if (transformSettings.forcedSize.isEnabled) {
            width = transformSettings.forcedSize.width()
            height = transformSettings.forcedSize.height()
        } else {
            // For example, a 5000.4 x 3000.6 crop with a max texture size of 4096 gives 4096 x
            // 3001.
            width = size.width().roundToInt()
            height = size.height().roundToInt()
        }

        // The pooled rects are returned once their dimensions have been copied into width and
        // height.
        size.recycle()
        sourceRect.recycle()

        val uri = saveState.outputUri ?: return
        outputStream = UriAccess.openOutputStream(uri)
    }

    override fun processChunk(chunkIndex: Int): ProcessResult {
        val rect = transformSettings.transformRect(PooledRect.obtain())
        val texture = requestTile(rect)
        rect.recycle()
        // Source not ready yet: the base loop retries the same chunk until its time budget runs
        // out.
        if (texture == null) return ProcessResult.INIT_PHASE
        updatePreviewTexture(texture)
        val tmpTexture = prepareTexture
        tmpTexture.setSize(width, height)

        // Exceptions from the GL pass are printed and not rethrown; the finally block unbinds the
        // frame buffer either way.
        try {
            tmpTexture.bind(true, 0)
            val colorShiftPass = colorShiftGlProgram
            colorShiftPass.useProgram()
            colorShiftPass.setUniformImage(texture)
            colorShiftPass.blit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            tmpTexture.unbind()
        }

        // use closes the stream after the PNG is written; because DONE follows, this happens once
        // per export.
        outputStream?.use { outputStream ->
            val bitmap = Bitmap.createBitmap(tmpTexture.readPixels(), width, height, Bitmap.Config.ARGB_8888)

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)

            bitmap.recycle()
        }

        // Once a source texture is available the whole image is done, so the export never returns
        // PROCESSING.
        return ProcessResult.DONE
    }

    override fun finishingExport() {
        // Drops the reference to the stream that processChunk already closed.
        outputStream = null
    }

    /**
     * No benchmarking is done for PNG chunks.
     */
    override fun startChunkBench() {}

    override fun interruptChunkBench() {}
}
