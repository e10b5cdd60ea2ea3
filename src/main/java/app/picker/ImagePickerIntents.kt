package app.picker

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import editor.model.PickerCapabilities

/**
 * Builds intents for picking images from the device gallery.
 *
 * On API 33+, when [PickerCapabilities] reports it as available, this returns a
 * `MediaStore.ACTION_PICK_IMAGES` intent; otherwise it falls back to the classic `Intent.ACTION_PICK`.
 */
object ImagePickerIntents {

    /**
     * Creates an intent for picking image(s) from the device gallery.
     *
     * @param allowMultiple whether more than one image may be selected.
     */
    @JvmStatic
    fun createPickImageIntent(allowMultiple: Boolean): Intent {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return buildPickIntent(uri, "image/*", allowMultiple)
    }

    fun buildPickIntent(uri: Uri, mimeType: String, allowMultiple: Boolean): Intent {
        // The photo picker is used only when both the API level and PickerCapabilities allow it.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PickerCapabilities.available) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                if (allowMultiple) {
                    // Without EXTRA_PICK_IMAGES_MAX, ACTION_PICK_IMAGES allows a single selection.
                    // The platform maximum is passed so that multiple selection is enabled.
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
                }
            }
        } else {
            Intent(Intent.ACTION_PICK).apply {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            }
        }
        // Uri and type are applied to both intent kinds, so the mime filter holds on either path.
        intent.setDataAndType(uri, mimeType)
        // Repeats the type as an array for receivers that read EXTRA_MIME_TYPES.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(mimeType))
        // Lets the receiving app read the uri that is passed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
