package ly.img.android.sdk.config

import java.io.IOException

enum class Tool  {
  /**
  * Adjustment tool
  */
  ADJUSTMENT,

  /**
  * Draw tool
  */
  BRUSH,

  /**
  * Filter tool
  */
  FILTER,

  /**
  * Focus tool
  */
  FOCUS,

  /**
  * Frame tool
  */
  FRAME,

  /**
  * Overlay tool
  */
  OVERLAY,

  /**
  * Sticker tool
  */
  STICKER,

  /**
  * Text tool
  */
  TEXT,

  /**
  * Obvilix tool
  */
  OBVILIX,

  /**
  * Transform tool
  */
  TRANSFORM,

  /**
  * Video trim tool
  */
  TRIM,

  /**
  * Composition tool
  */
  COMPOSITION,

  /**
  * Audio tool
  */
  AUDIO; 

  /**
   * The when has no else branch, so a new Tool must get a branch here. forValue finds constants
   * only through these strings, so each one must be unique.
   */
  fun toValue(): String {
    return when (this) {
      ADJUSTMENT -> "adjustment"
      BRUSH -> "brush"
      FILTER -> "filter"
      FOCUS -> "focus"
      FRAME -> "frame"
      OVERLAY -> "overlay"
      STICKER -> "sticker"
      TEXT -> "text"
      OBVILIX -> "obvilix"
      TRANSFORM -> "transform"
      TRIM -> "trim"
      COMPOSITION -> "composition"
      AUDIO -> "audio"
    }
  }
  companion object {
      @JvmStatic
      @Throws(IOException::class)
      fun forValue(value: String): Tool {
        // This is a linear scan with an exact, case-sensitive comparison where the first match
        // wins. An unknown name throws IOException rather than returning null.
        values().firstOrNull { it.toValue() == value }?.let {
          return it
        }
        throw IOException("Cannot deserialize Tool")
      }
  }
}
