package opengl

import android.opengl.GLES20
import gl.BackgroundExecutor
import gl.GlProgram
import canvas.GlRect
import core.ObjectPool
import geometry.PooledRect
import pool.Poolable
import programs.GlDrawer
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils

/**
 * A virtual mip-map texture: up to MAX_STEP_AMOUNT framebuffer textures (the image at halved sizes,
 * padded) handed to a shader in one step, together with the shared sampler rectangle, the drawer
 * and the pooled StepInfo records that go with each step.
 */
class GlVirtualMipMapTexture : BackgroundExecutor() {
  companion object {
    // In one step we can deal with up to eight textures at once
    internal const val MAX_STEP_AMOUNT = 8
  }

  enum class RenderMode {
    NATIVE_MIP_MAP,
    TEXTURE_ARRAY,
    TEXTURE_CHOICE
  }

  var layer = 0
  var level = 0
  var index = 0
  // At least one texture is always bound
  var count = 0
    get() = FloatUtils.atLeast(field, 1)
  var offset = 0
  val bounds = GlDrawer()

  data class StepInfo(
    var region: PooledRect = PooledRect.obtain(),
    var xRes: Int = 0,
    var yRes: Int = 0,
    var offsetTop: Int = 0,
    var offsetLeft: Int = 0,
    var offsetRight: Int = 0,
    var offsetBottom: Int = 0,
    var relativeOffsetTop: Float = 0F,
    var relativeOffsetLeft: Float = 0F,
    var relativeOffsetRight: Float = 0F,
    var relativeOffsetBottom: Float = 0F,
    // This is the sampling size of the source.
    // 1 = the size is kept
    var sourceSample: Float = 1F
  ) : Poolable {
    private var next: Poolable? = null
    override fun getParent(): Poolable? {
      return next
    }

    override fun setParent(next: Poolable?) {
      this.next = next
    }

    // Puts the record back to its defaults before it returns to the pool, so the next obtain
    // starts with zero offsets and a sourceSample of 1.
    override fun cleanup() {
      region.setEmpty()
      offsetTop = 0
      offsetLeft = 0
      offsetRight = 0
      offsetBottom = 0
      relativeOffsetTop = 0F
      relativeOffsetLeft = 0F
      relativeOffsetRight = 0F
      relativeOffsetBottom = 0F
      sourceSample = 1F
    }

    override fun recycle() {
      release(this)
    }

    // Shared pool that StepInfo() fills; recycle() hands an instance back here.
    companion object : ObjectPool<StepInfo>(16, { StepInfo() })
  }

  /**
   * All eight textures exist up front at 1x1 with linear filtering and edge clamping.
   */
  val textures: List<GlFrameBufferTexture> = ArrayList<GlFrameBufferTexture>(MAX_STEP_AMOUNT).also {
    repeat(MAX_STEP_AMOUNT) { _ ->
      val glTex = GlFrameBufferTexture(1, 1)
      glTex.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
      it.add(glTex)
    }
  }

  val sampler = GlRect(GlProgram.DEFAULT_SHAPE)

  val indices = IntArray(32) { 0 }

  val textureUnits = IntArray(MAX_STEP_AMOUNT) { 0 }

  /**
   * count must not exceed MAX_STEP_AMOUNT, because textures holds only eight entries.
   */
  fun bindTextures(uniform: Int, textureUnitOffset: Int) {
    // Fill inital texture units
    for (i in 0 until count) {
      textureUnits[i] = textures[i].bindTexture(textureUnitOffset + i)
    }
    // Fill with last texture
    for (i in count until MAX_STEP_AMOUNT) {
      // Unused sampler slots repeat the last bound unit, so every uniform entry names a bound
      // texture. For example, with count 3, slots 3 to 7 all get the unit of texture 2.
      textureUnits[i] = textureUnits[count - 1]
    }
    GLES20.glUniform1iv(uniform, MAX_STEP_AMOUNT, textureUnits, 0)
  }

  /** Fills the slots past [count] with the last real level, so each sampler slot has a valid size. */
  fun updateIndices() {
    for (i in count * 4 until indices.size) indices[i] = indices[i - 4]
  }

  override fun onRelease() { }

  var scale = 1F
  var alpha = 1F
}
