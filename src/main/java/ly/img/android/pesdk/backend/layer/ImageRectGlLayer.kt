/*
 * Draws a 512×512 bitmap texture as a GL quad centred inside the transformed crop rect, clipped by
 * a scissor to that rect. glSetup must run first, because it creates the scissor, drawable,
 * texture and drawer that onDrawLayer uses. updateTexture fills the texture with a newly created
 * blank 512×512 bitmap. On each draw the layer fits the square into the crop rect, writes its
 * corners to coordinate arrays, passes them through the shape builder, binds the drawer and draws
 * a four-vertex triangle strip. The layer draws no UI and ignores clicks.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import bitmaps.cropBitmap
import app.events.StateHandler
import app.image.ImageInfo
import geometry.PooledRect
import geometry.TransformMatrix
import gl.GlDrawable
import gl.GlProgram
import gl.GlScissor
import programs.GlDrawer
import opengl.BitmapTexture
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.utils.TouchTracker

class ImageRectGlLayer(
  stateHandler: StateHandler
) : DrawLayer(stateHandler) {

  /**
   * Four (u, v) pairs, one for each vertex of the triangle strip drawn in onDrawLayer.
   */
  private val texCoords = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
  /**
   * Scratch arrays of four x,y points, reused on every draw.
   */
  private val shapeCoords = FloatArray(8)
  private val transformedCoords = FloatArray(8)
  private val imageRect = Rect()
  private val imageRectF = RectF()
  private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)
  /**
   * All four are assigned in glSetup and read in onDrawLayer.
   */
  lateinit var layerShape: GlDrawable
  lateinit var texture: BitmapTexture
  lateinit var programLayerDraw: GlDrawer
  lateinit var scissor: GlScissor

  init {
    // This layer has no UI pass.
    this.setWillDrawUi(false)
  }

  override fun doRespondOnClick(event: TouchTracker): Boolean {
    return false
  }

  fun createCenteredRect(contextRect: RectF): PooledRect {
    val transforms = PooledRect.obtain()

    // Fits a 512×512 source into the context size (last flag false), then moves it to the
    // context's centre; the caller recycles the result.
    return PooledRect.generateCenteredRect(transforms,
        512.0,
        512.0,
        contextRect.width().toDouble(),
        contextRect.height().toDouble(), false).moveCenterTo(contextRect.centerX(), contextRect.centerY())
  }

  override fun glSetup(): Boolean {
    scissor = GlScissor()
    layerShape = GlDrawable(GlProgram.DEFAULT_PROGRAM, false)

    texture = BitmapTexture().apply {
      setParameters(GL_LINEAR,
          GL_CLAMP_TO_EDGE)
    }
    // Needs texture to be assigned already, which the line above ensures.
    updateTexture()

    programLayerDraw = GlDrawer()

    return true
  }

  fun updateTexture() {
    val dstRect = PooledRect.obtain(0, 0, 512, 512)
    // Creates a new 512×512 ARGB bitmap on every call; dstRect covers all of it and both offsets
    // are 0.
    val backgroundBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)

    val resultBitmap = cropBitmap(
        backgroundBitmap,
        dstRect,
        0f, 0f)
    dstRect.recycle()
    texture.bitmap = resultBitmap
  }

  override fun isRelativeToCrop() = false
  override fun onDrawLayer(requested: ImageInfo) {
    // Used first for the scissor, then recycled inside the run block below.
    val croppedRect = transformSettings.getTransformedRect(requested.cropRect)
    val filter = requested.filter
    scissor.prepare(
        croppedRect,
        filter).enable()

    croppedRect.run {
      // Only the corner coordinates are kept; the pooled rect goes back to the pool at once.
      createCenteredRect(this).also {
        it.fillPoints(transformedCoords)
        it.recycle()
      }
      recycle()

      requested.cropRect.also {
        val transform = TransformMatrix.obtain()
        transform.mapPoints(transformedCoords)
        transform.recycle()
      }

      // Copies the corners before the shape builder rewrites transformedCoords in place, so
      // transformCoords and buildShape each get their own array.
      System.arraycopy(
          transformedCoords,
          0,
          shapeCoords,
          0,
          8)

      GlProgram.SHAPE_BUILDER.apply {
        transformCoords(
            transformedCoords,
            requested.filter)

        buildShape(
            shapeCoords,
            requested.filter)
      }
    }
    layerShape.run {
      setCoords(
          shapeCoords, texCoords, transformedCoords)
      bindDrawer(programLayerDraw)
    }
    programLayerDraw.run {
      setTexture(texture)
      // Four vertices as a triangle strip form one quad.
      GLES20.glDrawArrays(
          GLES20.GL_TRIANGLE_STRIP,
          0,
          4)
    }
    layerShape.finish()
    // Disabled after drawing so that later layers are not clipped to this crop rect.
    scissor.disable()
  }

  override fun onMotionEvent(event: TouchTracker) {

  }

  override fun render() {
    super.render()
  }

  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
    imageRectF.set(rect)
  }
}
