package camera.settings

/** The flash of a capture: fired when the light needs it, always, or never. */
enum class FlashMode {
  AUTO, ON, OFF
}
