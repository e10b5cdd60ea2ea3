package ly.img.android.sdk.config

import java.io.IOException

enum class ObvilixCanvasAction  {
  /**
  * Add a sticker to the canvas.
  */
  ADD,

  /**
  * Bring the selected sticker to the front.
  */
  BRINGTOFRONT,

  /**
  * Delete the selected sticker from the canvas.
  */
  DELETE,

  /**
  * Invert the selected sticker.
  */
  INVERT,

  /**
  * Redo the last changes on the canvas.
  */
  REDO,

  /**
  * Undo the last changes on the canvas.
  */
  UNDO; 

  /**
   * The when has no else branch, so every new constant needs a string here. forValue relies on
   * these strings being unique.
   */
  fun toValue(): String {
    return when (this) {
      ADD -> "add"
      BRINGTOFRONT -> "bringtofront"
      DELETE -> "delete"
      INVERT -> "invert"
      REDO -> "redo"
      UNDO -> "undo"
    }
  }
  companion object {
      @JvmStatic
      @Throws(IOException::class)
      fun forValue(value: String): ObvilixCanvasAction {
        // The match is exact and case-sensitive, and anything that is not listed throws
        // IOException.
        values().firstOrNull { it.toValue() == value }?.let {
          return it
        }
        throw IOException("Cannot deserialize ObvilixCanvasAction")
      }
  }
}
