/*
 * Lists the blend modes a configuration may name, maps each to the native blending.BlendMode, and
 * converts each to and from its lowercase string.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BlendMode {
  COLORBURN,
  DARKEN,
  HARDLIGHT,
  LIGHTEN,
  MULTIPLY,
  NORMAL,
  OVERLAY,
  SCREEN,
  SOFTLIGHT;

  /**
   * Resolved lazily per constant. The native names add underscores, e.g. COLORBURN maps to
   * COLOR_BURN.
   */
  val native: blending.BlendMode by lazy { when (this) { 
      COLORBURN -> blending.BlendMode.COLOR_BURN
      DARKEN -> blending.BlendMode.DARKEN
      HARDLIGHT -> blending.BlendMode.HARD_LIGHT
      LIGHTEN -> blending.BlendMode.LIGHTEN
      MULTIPLY -> blending.BlendMode.MULTIPLY
      NORMAL -> blending.BlendMode.NORMAL
      OVERLAY -> blending.BlendMode.OVERLAY
      SCREEN -> blending.BlendMode.SCREEN
      SOFTLIGHT -> blending.BlendMode.SOFT_LIGHT} }
/**
 * The string form is lowercase with no separators, e.g. SOFTLIGHT gives "softlight"; forValue
 * reverses it.
 */
fun toValue(): String {
    return when (this) {
      COLORBURN -> "colorburn"
      DARKEN -> "darken"
      HARDLIGHT -> "hardlight"
      LIGHTEN -> "lighten"
      MULTIPLY -> "multiply"
      NORMAL -> "normal"
      OVERLAY -> "overlay"
      SCREEN -> "screen"
      SOFTLIGHT -> "softlight"
    }
  }
  companion object {
    @JvmStatic
    @Throws(IOException::class)
fun forValue(value: String): BlendMode {
      if (value == "colorburn") return COLORBURN
      if (value == "darken") return DARKEN
      if (value == "hardlight") return HARDLIGHT
      if (value == "lighten") return LIGHTEN
      if (value == "multiply") return MULTIPLY
      if (value == "normal") return NORMAL
      if (value == "overlay") return OVERLAY
      if (value == "screen") return SCREEN
      if (value == "softlight") return SOFTLIGHT
      throw IOException("Cannot deserialize BlendMode")
    }
  }
}
