package camera.settings

/** The lens a capture uses: the one on the back of the device or the one facing the user. */
enum class CameraFacing {
  BACK, FRONT
}
