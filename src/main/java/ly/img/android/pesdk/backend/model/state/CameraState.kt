package ly.img.android.pesdk.backend.model.state

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import camera.settings.CameraFacing
import camera.settings.FlashMode
import java.io.File
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.MediaSaver
import types.OutputFormat
import types.OutputType

/**
 * The state of the camera screen: the lens and flash in use, where a capture is written, and the
 * events of the screen (capture, gallery import, filter panel).
 */
class CameraState : ImglyState() {
  private var facing = CameraFacing.BACK
  private var flash = FlashMode.OFF
  /** The gallery entry a capture is being written to; it is completed once the picture is taken. */
  private var pendingGalleryUri: Uri? = null

  fun getCameraFacing() = facing

  fun setCameraFacing(facing: CameraFacing) {
    this.facing = facing
    notifyStateChanged(CAMERA_FACING)
  }

  fun getFlashMode() = flash

  fun setFlashMode(flash: FlashMode) {
    this.flash = flash
    notifyStateChanged(FLASH_MODE)
  }

  /**
   * Calls [granted] when a capture may be written where the camera settings send it, else
   * [denied]: a gallery entry needs the storage permission below Android 10.
   */
  fun checkStoragePermission(activity: Activity, denied: () -> Unit, granted: () -> Unit) {
    val settings = getStateModel(CameraSettings::class.java)
    val needsPermission = settings.outputType == OutputType.GALLERY_URI && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    if (needsPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      denied()
    } else {
      granted()
    }
  }

  /** A new uri for a capture as the camera settings ask: a temporary file, a gallery entry or the host's uri. */
  fun createOutputUri(activity: Activity): Uri? {
    val settings = getStateModel(CameraSettings::class.java)
    return when (settings.outputType) {
      OutputType.TEMP -> Uri.fromFile(File.createTempFile("imgly_", ".jpg"))
      OutputType.USER_URI -> settings.outputUri
      OutputType.GALLERY_URI -> {
        var uri: Uri? = null
        MediaSaver.createGalleryUri(activity, OutputFormat.IMAGE_JPEG, settings.outputFolder ?: "",
          SaveSettings.fileNameFormatter(settings.outputName ?: System.currentTimeMillis().toString())) { uri = it }
        pendingGalleryUri = uri
        uri
      }
    }
  }

  fun previewStarted() = notifyStateChanged(PREVIEW_STARTED)

  fun takePictureStarted() = notifyStateChanged(TAKE_PICTURE)

  fun pictureTaken() {
    pendingGalleryUri?.let { MediaSaver.completeGalleryEntry(it) }
    pendingGalleryUri = null
    notifyStateChanged(PICTURE_TAKEN)
  }

  fun galleryOpened() = notifyStateChanged(GALLERY_OPENED)

  fun importCanceled() = notifyStateChanged(IMPORT_CANCELED)

  fun filterPanelOpened() = notifyStateChanged(FILTER_PANEL_OPENED)

  fun filterPanelClosed() = notifyStateChanged(FILTER_PANEL_CLOSED)

  companion object {
    const val CAMERA_FACING = "CameraState.CAMERA_FACING"
    const val FLASH_MODE = "CameraState.FLASH_MODE"
    const val PREVIEW_STARTED = "CameraState.PREVIEW_STARTED"
    const val TAKE_PICTURE = "CameraState.TAKE_PICTURE"
    const val PICTURE_TAKEN = "CameraState.PICTURE_TAKEN"
    const val GALLERY_OPENED = "CameraState.GALLERY_OPENED"
    const val IMPORT_CANCELED = "CameraState.IMPORT_CANCELED"
    const val FILTER_PANEL_OPENED = "CameraState.FILTER_PANEL_OPENED"
    const val FILTER_PANEL_CLOSED = "CameraState.FILTER_PANEL_CLOSED"
  }
}
