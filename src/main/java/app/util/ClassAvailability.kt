/*
 * Checks by reflection whether a named class can be loaded, and logs a hint when it cannot.
 */
package app.util

import app.logging.Layer

object ClassAvailability {

  @JvmStatic
  fun isAvailable(className: String): Boolean {
    return try {
      Class.forName(className)
      true
    } catch (e: ClassNotFoundException) {
      Layer.log("Could not find $className. If expected, import the dependency into your app.")
      false
    }
  }
}
