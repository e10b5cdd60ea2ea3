/*
 * Lists the tint modes with lowercase string forms. forValue accepts exactly those four strings
 * and throws IOException otherwise, so toValue output maps back to the same constant for every
 * mode.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TintMode  {
  /**
  * Use no tuning for this option.
  */
  NONE,

  SOLID,

  COLORIZED,

  ADJUSTMENTS; 

  /**
   * ADJUSTMENTS gives "adjustments" here, which forValue reads back.
   */
  fun toValue(): String? {
    return when (this) {
      COLORIZED -> "colorized"
      NONE -> "none"
      SOLID -> "solid"
      ADJUSTMENTS -> "adjustments"
      else -> null
    }
  }
  companion object {
      @JvmStatic
      @Throws(IOException::class)
      fun forValue(value: String): TintMode {
        // Matching is case-sensitive, so "Solid" throws.
        return when (value) {
          "none" -> NONE
          "solid" -> SOLID
          "colorized" -> COLORIZED
          "adjustments" -> ADJUSTMENTS
          else -> throw IOException("Cannot deserialize TintMode")
        }
      }
  }
}
