package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixUtils

/**
 * Base class that defines the basic sprite behaviour like
 * position, rotation, mirroring, timing and a color filter.
 */
abstract class SpriteLayerSettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

  /**
   * The absolute normalized x position of the layer.
   */
  var normalizedXValue: Double by SettingDelegate(
    0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The absolute normalized y position of the layer.
   */
  var normalizedYValue: Double by SettingDelegate(
    0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * This layers rotation in degree.
   */
  var rotationValue: Float by SettingDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var hasInitialPosition: Boolean by SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
  )

  var solidColorValue: Int by SettingDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var colorizeColorValue: Int by SettingDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Atomic flag; while true, the color filter matrix has to be recalculated.
   */
  private val colorFilterCached = AtomicBoolean(true)

  /**
   * The color filter matrix of this layer, recalculated when the color filter gets invalid.
   */
  val colorMatrixValue: ColorMatrix by SettingDelegate(
    ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var opacityValue: Float by SettingDelegate(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var contrastValue: Float by SettingDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var brightnessValue: Float by SettingDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var saturationValue: Float by SettingDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var horizontalMirrored: Boolean by SettingDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  var startTimeInNano: Long by SettingDelegate(
    0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"),
    null, null, null, null, null
  )

  /**
   * The default -1 means there is no end time; see getEndTime.
   */
  var endTimeInNanoValue: Long by SettingDelegate(
    -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"),
    null, null, null, null, null
  )

  /**
   * Color filter matrix applied before the saturation, contrast, brightness and opacity.
   */
  @JvmField
  var abstractColorFilter: ColorMatrix? = null

  /**
   * Color filter matrix applied at the end of the transformation.
   */
  @JvmField
  var postColorFilter: ColorMatrix? = null

  /**
   * Returns true if the position of this settings is valid
   */
  fun hasInitialPosition() = hasInitialPosition

  /**
   * Dispatches the event and, if it differs, also its layer specific key.
   */
  fun dispatchLayerEvent(event: String) {
    // The generic key is always dispatched; the layer key is sent only when it differs, so no
    // event fires twice.
    super.dirty(event)
    val replacedKey = replacePropertyKey(event)
    if (replacedKey != event) {
      super.dirty(replacedKey)
    }
  }

  /** Maps a generic sprite event to the layer specific event key. */
  abstract fun replacePropertyKey(propertyKey: String): String

  /** Marks the color filter matrix for recalculation. */
  open fun invalidateColorFilter() {
    colorFilterCached.set(true)
  }

  // region Getter / Setter
  /**
   * Get the x position of this layer
   */
  fun getX(): Double {
    return normalizedXValue
  }

  /**
   * Get the y position of this layer
   */
  fun getY(): Double {
    return normalizedYValue
  }

  fun getRotation() = rotationValue

  open fun getRotationForState() = rotationValue

  fun setRotation(rotation: Float) {
    rotationValue = rotation
    dispatchLayerEvent("SpriteLayer.POSITION")
    // A rotation moves the layer's bounds, so placement is invalidated too.
    dispatchLayerEvent("SpriteLayer.PLACEMENT_INVALID")
  }

  open fun applyRotation(rotation: Float): SpriteLayerSettings {
    setRotation(rotation)
    return this
  }

  /** Return this layers current solid color */
  open fun getSolidColor() = solidColorValue

  open fun getSolidColorForState() = getSolidColor()

  /** Set the color that replaces every pixel */
  open fun setSolidColor(solidColor: Int) {
    // The filter is invalidated before the event, so listeners that read the matrix get it
    // rebuilt.
    solidColorValue = solidColor
    invalidateColorFilter()
    dispatchLayerEvent("SpriteLayer.SOLID_COLOR")
  }

  open fun setSolidColorForState(solidColor: Int) {
    setSolidColor(solidColor)
  }

  /** Return this layers current colorize color, that will be multiplied with the grey values */
  open fun getColorizeColor() = colorizeColorValue

  open fun getColorizeColorForState() = getColorizeColor()

  /** Set the color that will be multiplied with the grey values of the texture */
  open fun setColorizeColor(colorizeColor: Int) {
    colorizeColorValue = colorizeColor
    invalidateColorFilter()
    dispatchLayerEvent("SpriteLayer.COLORIZE_COLOR")
  }

  open fun setColorizeColorForState(colorizeColor: Int) {
    setColorizeColor(colorizeColor)
  }

  /** Returns true if this layer has an mirrored texture*/
  open fun isHorizontalMirrored() = horizontalMirrored

  open fun flipHorizontal(): SpriteLayerSettings {
    horizontalMirrored = !isHorizontalMirrored()
    dispatchLayerEvent("SpriteLayer.FLIP_HORIZONTAL")
    dispatchLayerEvent("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /** A vertical flip is a half turn combined with a horizontal flip. */
  open fun flipVertical(): SpriteLayerSettings {
    // Kotlin % keeps the sign of the dividend: 270 gives 90, and -90 gives 90.
    rotationValue = (rotationValue + 180) % 360
    horizontalMirrored = !isHorizontalMirrored()
    dispatchLayerEvent("SpriteLayer.FLIP_VERTICAL")
    dispatchLayerEvent("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /** Return the opacity of this layer [0.0..1.0] */
  fun getOpacity() = opacityValue

  fun setOpacity(opacity: Float) {
    opacityValue = opacity
    // No event is sent here; SpriteLayer.COLOR_FILTER follows when the matrix is next rebuilt.
    invalidateColorFilter()
  }

  fun getBrightness() = brightnessValue

  fun setBrightness(brightness: Float) {
    brightnessValue = brightness
    invalidateColorFilter()
  }

  fun getContrast() = contrastValue

  fun setContrast(contrast: Float) {
    contrastValue = contrast
    invalidateColorFilter()
  }

  fun getSaturation() = saturationValue

  fun setSaturation(saturation: Float) {
    saturationValue = saturation
    invalidateColorFilter()
  }

  /**
   * Returns the actual color filter matrix for this layer
   */
  open fun getEnsuredColorFilterMatrix(): ColorMatrix {
    // The matrix is rebuilt first if any color value changed since the last read.
    ensureColorFilterMatrix()
    return colorMatrixValue
  }
  // endregion

  // region Timing
  /** Returns the end time in nanoseconds, or a far future value if none is set. */
  fun getEndTime(): Long {
    val time = endTimeInNanoValue
    // An end time of zero or less, including the default -1, means the layer never ends. Half of
    // Long.MAX_VALUE leaves headroom, so adding another time of that size does not overflow.
    return if (time > 0) time else Long.MAX_VALUE / 2
  }

  fun setEndTime(endTime: Long) {
    endTimeInNanoValue = endTime
  }
  // endregion

  override fun onSaveState(saveState: Settings.SaveState) {
    super.onSaveState(saveState)
    // This forces the matrix to be rebuilt from the current values on the next read.
    invalidateColorFilter()
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  // region Color filter
  /**
   * Recalculates the color filter matrix, if it was invalidated.
   */
  open fun ensureColorFilterMatrix() {
    // The flag is cleared before the rebuild starts, so only one caller rebuilds per invalidation,
    // and an invalidation that arrives during the rebuild sets it again and forces another rebuild
    // on the next call.
    if (colorFilterCached.compareAndSet(true, false)) {

      // The matrix is mutated in place, so it is reset to identity first; otherwise each rebuild
      // would stack on the previous result.
      colorMatrixValue.reset()
      // A non-zero solid color takes precedence over the colorize color, and zero in either means
      // the filter is off.
      if (solidColorValue != 0) {
        // The offsets stay in 0..255 because the ColorMatrix translation column is added to
        // channel values in that range. For example, 0x80FF0000 gives a red offset of 255 and an
        // alpha factor of 128/255 ≈ 0.5, so every pixel turns red at half its own alpha.
        val colorFilterR: Float = Color.red(solidColorValue).toFloat()
        val colorFilterG: Float = Color.green(solidColorValue).toFloat()
        val colorFilterB: Float = Color.blue(solidColorValue).toFloat()
        val colorFilterAlpha = Color.alpha(solidColorValue) / 255f

        // Fill every pixel with the solid color, scaling its alpha
        val matrix = colorMatrixValue
        val solidColorMatrix = ColorMatrix()
        solidColorMatrix.setSaturation(0f)
        solidColorMatrix.postConcat(ColorMatrix(floatArrayOf(
            0f, 0f, 0f, 0f, colorFilterR,
            0f, 0f, 0f, 0f, colorFilterG,
            0f, 0f, 0f, 0f, colorFilterB,
            0f, 0f, 0f, colorFilterAlpha, 0f)))
        matrix.postConcat(solidColorMatrix)
      } else if (colorizeColorValue != 0) {
        // These act as multipliers, so they are scaled to 0..1. For example, 0xFF808080 scales
        // each grey value by about 0.5.
        val colorFilterR: Float = Color.red(colorizeColorValue) / 255f
        val colorFilterG: Float = Color.green(colorizeColorValue) / 255f
        val colorFilterB: Float = Color.blue(colorizeColorValue) / 255f
        val colorFilterAlpha = Color.alpha(colorizeColorValue) / 255f

        // Convert to grey values and tint them with the colorize color
        val matrix = colorMatrixValue
        val colorizeMatrix = ColorMatrix()
        colorizeMatrix.setSaturation(0f)
        colorizeMatrix.postConcat(ColorMatrix(floatArrayOf(
            colorFilterR, 0f, 0f, 0f, 0f,
            0f, colorFilterG, 0f, 0f, 0f,
            0f, 0f, colorFilterB, 0f, 0f,
            0f, 0f, 0f, colorFilterAlpha, 0f)))
        matrix.postConcat(colorizeMatrix)
      }
      // postConcat applies after everything already in the matrix, so this filter acts on the
      // solid or colorized result and before the adjustments below.
      abstractColorFilter?.let {
        colorMatrixValue.postConcat(it)
      }

      // The fixed order is saturation, contrast, brightness, then opacity, so opacity scales the
      // final alpha.
      colorMatrixValue.postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.opacityMatrix(opacityValue))

      postColorFilter?.let {
        colorMatrixValue.postConcat(it)
      }

      // This is dispatched only when the matrix was actually rebuilt, not on every read.
      dispatchLayerEvent("SpriteLayer.COLOR_FILTER")
    }
  }
  // endregion

  companion object
}
