/*
 * Lists the adjustment tools a configuration may name and converts them to and from their
 * lowercase string form. toValue and forValue are inverses for every constant, so a value written
 * by one is read back by the other.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class AdjustmentTool {
  BLACKS,
  BRIGHTNESS,
  CLARITY,
  CONTRAST,
  EXPOSURE,
  GAMMA,
  HIGHLIGHTS,
  SATURATION,
  SHADOWS,
  SHARPNESS,
  TEMPERATURE,
  WHITES;

/**
 * Gives the lowercase name used in configuration, e.g. SHADOWS gives "shadows".
 */
fun toValue(): String {
    return when (this) {
      BLACKS -> "blacks"
      BRIGHTNESS -> "brightness"
      CLARITY -> "clarity"
      CONTRAST -> "contrast"
      EXPOSURE -> "exposure"
      GAMMA -> "gamma"
      HIGHLIGHTS -> "highlights"
      SATURATION -> "saturation"
      SHADOWS -> "shadows"
      SHARPNESS -> "sharpness"
      TEMPERATURE -> "temperature"
      WHITES -> "whites"
    }
  }
  companion object {
    @JvmStatic
    @Throws(IOException::class)
fun forValue(value: String): AdjustmentTool {
      if (value == "blacks") return BLACKS
      if (value == "brightness") return BRIGHTNESS
      if (value == "clarity") return CLARITY
      if (value == "contrast") return CONTRAST
      if (value == "exposure") return EXPOSURE
      if (value == "gamma") return GAMMA
      if (value == "highlights") return HIGHLIGHTS
      if (value == "saturation") return SATURATION
      if (value == "shadows") return SHADOWS
      if (value == "sharpness") return SHARPNESS
      if (value == "temperature") return TEMPERATURE
      if (value == "whites") return WHITES
      throw IOException("Cannot deserialize AdjustmentTool")
    }
  }
}
