/*
 * Wraps showStoragePermissionHint as a function so it can be run on the UI thread.
 */
package ly.img.android.pesdk.ui.activity

class StoragePermissionCheck(private val activity: EditorActivity) : Function0<Unit> {
  override fun invoke() {
    activity.showStoragePermissionHint()
  }
}
