package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import canvas.GlRect
import exif.Exif
import geometry.PooledRect
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ExifReader
import memory.MemoryInfo
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import programs.ColorShiftProgram
import programs.GlDrawer
import storage.UriAccess
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Exports a JPEG either in one piece (below 64 px on a side) or as a grid of chunks streamed
 * through native code, so the full image never has to be held in memory at once.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private var jpegQuality: Int = 0

  private var imageWidth: Int = 0
  private var imageHeight: Int = 0
  private var chunkWidth: Int = 0
  private var chunkHeight: Int = 0

  private var columnCount: Int = 0
  private var rowCount: Int = 0
  private var chunkCount: Int = 0

  private lateinit var outputStream: OutputStream

  private var singleChunk: Boolean = false
  private var tempFile: File? = null

  private val chunkBuffer = ByteArray(1024 * 8)

  private lateinit var cropRect: PooledRect

  private var scaleFactor = 1f

  private val transformSettingsState: TransformSettings by lazy {
    stateHandler.getStateModel(TransformSettings::class.java)
  }
  private val photoEditorSaveSettingsState: PhotoEditorSaveSettings by lazy {
    stateHandler.getStateModel(PhotoEditorSaveSettings::class.java)
  }
  private val editorSaveState: EditorSaveState by lazy {
    stateHandler.getStateModel(EditorSaveState::class.java)
  }
  private val progressState: ProgressState by lazy {
    stateHandler.getStateModel(ProgressState::class.java)
  }
  private val editorShowState: EditorShowState by lazy {
    stateHandler.getStateModel(EditorShowState::class.java)
  }
  private val loadSettingsState: LoadSettings by lazy {
    stateHandler.getStateModel(LoadSettings::class.java)
  }
  private val prepareTexture: GlFrameBufferTexture by SetupInit(true) {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_NEAREST)
    }
  }
  private val previewChunkRect: GlRect by SetupInit(true) {
    GlRect()
  }
  private val previewTexture: GlFrameBufferTexture by SetupInit(true) {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }
  private val colorShiftGlProgram: ColorShiftProgram by SetupInit(true) { ColorShiftProgram() }
  private val shapeDraw: GlDrawer by SetupInit(true) {
    GlDrawer()
  }


  override fun startExport() {
    ensureLibraryLoaded()
    cropRect = transformSettingsState.getCropRect(transformSettingsState.getTransformation())
    /*
     * Byte limit for the chunks of the image, a fifth of the available memory.
     * */
    val jpegMaxChunkPxSize = MemoryInfo.getAvailableMemory() / 5

    // With a maximum texture size of 4096, the side limit below is floor(sqrt(4096 * 4096 / 2)) /
    // 2 = 1448.0.
    val glMaxTextureSize = GlTexture.maxTextureSize

    /* Side length limit of a chunk, derived from the maximal texture size. */
    val heightWidthLimitPerChunk = floor(sqrt(glMaxTextureSize * glMaxTextureSize / 2.0)) / 2.0

    jpegQuality = photoEditorSaveSettingsState.jpegQuality

    // scaleFactor maps output pixels back to crop coordinates, e.g. crop width 2000 and export
    // width 1000 give 2.0.
    if (!transformSettingsState.getExportSize().isEmpty) {
      imageWidth = transformSettingsState.getExportSize().width
      imageHeight = transformSettingsState.getExportSize().height
      /*
       * Calculate the scale correction factor between the final bounds and the source size.
       * */
      scaleFactor = cropRect.width().roundToInt().toFloat() / imageWidth
    } else {
      imageWidth = cropRect.width().roundToInt()
      imageHeight = cropRect.height().roundToInt()
      scaleFactor = 1f
    }
    /*
     * Images smaller than 64px in width or height are not chunked.
     * */
    singleChunk = imageWidth < 64 || imageHeight < 64 || !ensureLibraryLoaded()
    if (singleChunk) {
      columnCount = 1
      rowCount = 1
      chunkWidth = imageWidth
      chunkHeight = imageHeight
    } else {
      /*
       * Calculate chunks and there sizes.
       * */
      columnCount = ceil(imageWidth / heightWidthLimitPerChunk).toInt().coerceAtLeast(3)
      /*
       * calculate the needed chunks depending on the img byte size to create small enough chunks.
       * Here the limit is set by jpegMaxChunkPxSize. Bytes per Pixel are constant 4.
       */
      rowCount = ceil(imageWidth * imageHeight * 4.0 / jpegMaxChunkPxSize).toInt().coerceAtLeast(3)

      // Example: 4000x3000 is 48,000,000 bytes; with 20,000,000 available per chunk, rowCount is 3
      // and chunkHeight is ceil(3000 / 3) = 1000.
      chunkHeight = ceil(imageHeight.toFloat() / rowCount).toInt()

      if (imageWidth % 8 == 0) {
        /*
         * calculate the chunkWidth.
         */
        chunkWidth = ceil(imageWidth.toFloat() / columnCount).toInt()
        /*
         * align the chunkHeight to 8.
         */
        chunkHeight += (8 - (chunkHeight % 8)) % 8
      } else {
        /*
         * calculate the chunkWidth.
         */
        chunkWidth = ceil(imageWidth.toFloat() / columnCount).toInt()
        /*
         * align the chunkHeight to 64.
         */
        chunkHeight += (64 - (chunkHeight % 64)) % 64
        /*
         * step back by 64 if the alignment exceeds the chunk size limit
         */
        if (chunkHeight > heightWidthLimitPerChunk) chunkHeight -= 64
        /*
         * reduce the row count if the rows exceed the image height
         */
        if (chunkHeight * rowCount > imageHeight) {
          // After rounding up to 64, fewer rows may be enough to cover the image height.
          rowCount = ceil(imageHeight.toFloat() / chunkHeight).toInt()
        }
      }
    }
    // Chunks are processed row by row, so the last index is chunkCount - 1.
    chunkCount = columnCount * rowCount

    // The header goes to a temporary file first, then is copied into the output together with the
    // source EXIF; outputStream stays open to receive the chunks.
    if (!singleChunk) {
      createTempFile().let { tempFile ->
        FileOutputStream(tempFile).use {
          writeHeader(it, chunkBuffer, imageWidth, imageHeight, chunkWidth, chunkHeight, jpegQuality)
        }

        FileInputStream(tempFile).use { chunkInputStream ->
          //region Prepare export
          photoEditorSaveSettingsState.exifMode.run {
            /*
             * Reset the orientation tag.
             * */
            setTag(Exif.ExifTag.ORIENTATION, 1)
            // If the output URI can't be opened, setup stops here without writing anything.
            outputStream = UriAccess.openOutputStream(editorSaveState.outputUri!!) ?: return

            Decoder.getInputStream(loadSettingsState.source).use { surfaceSource ->
              writeExif(surfaceSource, chunkInputStream, this@RoxSaverJPEG.outputStream, false)
            }
            loadSettingsState.source?.let { ExifReader.release(it) }
          }
          //endregion
        }
        tempFile.delete()
      }
    } else {
      // A single chunk is compressed into a temporary file; EXIF is merged into the real output in
      // finishingExport.
      tempFile = createTempFile().apply {
        outputStream = FileOutputStream(this)
      }
    }
  }

  override fun startChunkBench() {
    /*
     * Do nothing for a JPEG.
     * */
  }

  override fun interruptChunkBench() {
    /*
     * Do nothing for a JPEG.
     * */
  }


  /**
   * Row-major layout: with 3 columns, chunk 4 is column 1, row 1. Sizes are scaled into crop
   * coordinates and offset by the crop origin.
   */
  private fun computeChunkRect(chunkNumber: Int): PooledRect {
    val w = chunkWidth * scaleFactor
    val h = chunkHeight * scaleFactor
    val x = ((chunkNumber % columnCount) * w) + cropRect.left
    val y = ((chunkNumber / columnCount) * h) + cropRect.top

    return PooledRect.obtain(x, y, x + w, y + h)
  }

  override fun processChunk(chunkIndex: Int): ProcessResult {
    val outputChunkFloatBounds = computeChunkRect(chunkIndex)
    // A null texture means the tile isn't ready yet, and the caller gets INIT_PHASE.
    val texture = requestTile(outputChunkFloatBounds, scaleFactor)
    /*
     * Place the preview rect of the chunk inside the crop rect.
     * */
    outputChunkFloatBounds.sort()
    // The rect must be consumed before recycle, because it returns to the pool.
    previewChunkRect.setShape(outputChunkFloatBounds, null, cropRect)
    outputChunkFloatBounds.recycle()
    if (texture == null) {
      return ProcessResult.INIT_PHASE
    } else if (singleChunk) {
      prepareTexture.drawTexture(
          texture,
          imageWidth,
          imageHeight)
      prepareTexture.toBitmap().compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
      return ProcessResult.DONE
    } else {

      prepareTexture.setSize(chunkWidth, chunkHeight)
      try {
        prepareTexture.bind(true, 0)
        val glPropertyProgram = colorShiftGlProgram
        glPropertyProgram.useProgram()
        glPropertyProgram.setUniformImage(texture)
        glPropertyProgram.blit()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // stopRecord runs in finally so the framebuffer is always released; a drawing failure is
        // only printed and the chunk is still written.
        prepareTexture.unbind()
      }

      previewTexture.setSize(editorShowState.getPreviewWidth(), editorShowState.getPreviewHeight())
      try {
        previewTexture.bind(false, 0)
        previewChunkRect.enable(shapeDraw)
        shapeDraw.setUniformImage(texture)
        previewChunkRect.draw()
        previewChunkRect.disable()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        previewTexture.unbind()
      }

      // chunkIndex + 1, so the last chunk reports chunkCount of chunkCount.
      progressState.setExportProgress(0, (chunkIndex + 1).toLong(), chunkCount.toLong())
      updatePreviewTexture(previewTexture)


      // The native reader reads from the bound framebuffer, so it is bound here and glFinish waits
      // until rendering has completed.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prepareTexture.frameBufferHandle)
      prepareTexture.viewport.enable(prepareTexture.width, prepareTexture.height)
      GLES20.glFinish()

      /*
       * readChunkInSwappedOrder writes the chunk pixels in swapped byte order.
       * */
      readChunkInSwappedOrder(outputStream, chunkBuffer)
      GLES20.glFinish()
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
      prepareTexture.viewport.disable()
    }
    // DONE only after the last chunk; otherwise the caller continues with the next index.
    return if (chunkIndex < chunkCount - 1) ProcessResult.PROCESSING else ProcessResult.DONE
  }

  override fun finishingExport() {
    // The temporary stream is closed first so all compressed bytes are in the file before it is
    // read back.
    if (singleChunk) {
      outputStream.close()
      photoEditorSaveSettingsState.exifMode.run {
        /*
         * Reset the orientation tag.
         * */
        setTag(Exif.ExifTag.ORIENTATION, 1)
        UriAccess.openOutputStream(editorSaveState.outputUri!!).use { exportOutputStream ->
          FileInputStream(tempFile).use { chunkInputStream ->
            Decoder.getInputStream(loadSettingsState.source).use { surfaceSource ->
              writeExif(surfaceSource, chunkInputStream, exportOutputStream, true)
            }
          }
        }
        loadSettingsState.source?.let { ExifReader.release(it) }
      }
      tempFile?.delete()
    } else {
      // The end marker is written only after every chunk has been streamed.
      writeEOF(outputStream, chunkBuffer)
      outputStream.flush()
      outputStream.close()
    }
  }

  companion object {
    /**
     * lazy makes the library load at most once per process.
     */
    private val nativeLibraryLoader: Lazy<Boolean> = lazy {
      // Without the native encoder every image is written in one chunk through Bitmap.compress.
      try {
        System.loadLibrary("native-jpeg")
        true
      } catch (e: UnsatisfiedLinkError) {
        false
      }
    }

    /**
     * Load the native library explicit on use.
     */
    private fun ensureLibraryLoaded() = nativeLibraryLoader.value
  }

  /**
   * Writes the JPEG header into the stream.
   *
   * @param outputStream the output stream to write into
   * @param chunkBuffer the buffer which will be re-used to write chunk data
   * @param imgWidth the width of the image
   * @param imgHeight the height of the image
   * @param chunkWidth the final chunk width
   * @param chunkHeight the final chunk height
   * @param jpegQuality the JPEG quality
   */
  private external fun writeHeader(outputStream: OutputStream, chunkBuffer: ByteArray,
                                   imgWidth: Int, imgHeight: Int, chunkWidth: Int, chunkHeight: Int,
                                   jpegQuality: Int)

  /**
   * Writes the end of the JPEG stream.
   * @param outputStream the output stream to write into
   * @param chunkBuffer the buffer which will be re-used to write chunk data
   */
  private external fun writeEOF(outputStream: OutputStream, chunkBuffer: ByteArray)

  /**
   * Reads the current chunk from the bound framebuffer in swapped byte order and writes it into the stream.
   * @param outputStream the output stream to write into
   * @param chunkBuffer the buffer which will be re-used to write chunk data
   */
  private external fun readChunkInSwappedOrder(outputStream: OutputStream, chunkBuffer: ByteArray)
}
