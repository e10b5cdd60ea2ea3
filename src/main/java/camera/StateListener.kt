package camera

/** Told each time the camera's preview frames change orientation or size. */
interface StateListener {
  fun onStateChanged(orientation: Int, width: Int, height: Int)
}
