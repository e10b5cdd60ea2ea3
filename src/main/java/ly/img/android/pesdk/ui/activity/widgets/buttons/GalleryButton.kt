/*
 * Image button that shows a square thumbnail of the most recently taken image whose path contains
 * DCIM. Construction posts a permission check. When the media-read permission is held, onGranted
 * posts the start of the background task loadLastImage. That task queries MediaStore newest first,
 * decodes the first existing match at the button's measured width, and hands the bitmap and EXIF
 * rotation back on the main thread. Without the permission nothing is loaded, and onDenied does
 * nothing.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.license.AppContextProvider
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ExifReader
import ly.img.android.pesdk.utils.ThreadUtils
import picker.PickerPermissions
import java.io.File

class GalleryButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  AppCompatImageButton(context, attrs, defStyleAttr), PickerPermissions.Callback {

  /**
   * Loads the newest image below a DCIM folder and shows it as button image.
   */
  val loadLastImage: ThreadUtils.Task = object : ThreadUtils.Task("LoadLastImage" + System.identityHashCode(null)) {
    override fun run() {
      // Measured width is view state, so it is read on the main thread; it becomes the edge length
      // of the square decode.
      val size = ThreadUtils.syncWithMainThread { measuredWidth }

      var orientation = 0f
      var imageBitmap: Bitmap? = null
      val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, dateTakenColumn)

      var c: Cursor?

      c = AppContextProvider.getAppContext().contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection,
        null,
        null,
        dateTakenColumn + " DESC"
      );

      c?.use {
        if (it.count > 0) {
          it.moveToFirst()
          do {
            val path = it.getString(1)
            // Orientation is read for every row visited, so the rotation applied later belongs to
            // the last row examined.
            orientation = ExifReader.readOrientation(path)
            if (path.contains("DCIM")) {
              val file = File(path)
              // In a do-while, continue jumps to moveToNext, so a DCIM path whose file is gone
              // moves the search on to the next older row.
              if (!file.exists()) continue
              imageBitmap = BitmapUtils.decodeSquare(path, size, true)
              break
            }
          } while (it.moveToNext())
        }
      }

      // If no row qualifies, imageBitmap stays null and the button image is cleared.
      ThreadUtils.syncWithMainThread {
        setImageBitmap(imageBitmap)
        rotation = orientation
      }
    }
  }

  init {
    if (!initialized) {
      // post defers the check to the view's message queue instead of running it inside the
      // constructor.
      post { runPermissionCheck(this) }
    }
  }

  override fun onDenied() {

  }

  override fun onGranted() {
    post { startLoadLastImage(this) }
  }

  fun checkPermission() {
    // API 33 and later use READ_MEDIA_IMAGES and older versions use READ_EXTERNAL_STORAGE; if the
    // chosen one is missing, nothing is loaded.
    val permission = if (android.os.Build.VERSION.SDK_INT >= 33) {
      Manifest.permission.READ_MEDIA_IMAGES
    }
    else {
      Manifest.permission.READ_EXTERNAL_STORAGE
    }

    if (PickerPermissions.hasPermissions(context, arrayOf(permission))) {
      onGranted()
    }
  }

  companion object {

    private var initialized = false
    private fun runPermissionCheck(button: GalleryButton) {
      button.checkPermission()
    }

    private fun startLoadLastImage(button: GalleryButton) {
      button.loadLastImage.start()
    }

    private val dateTakenColumn: String = MediaStore.Images.Media.DATE_TAKEN
  }
}
