package editor.model

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import app.license.AppContextProvider

/**
 * What the device's media access offers the editor.
 */
object PickerCapabilities {
    /**
     * True where media access is granted per media type (API 33+) and the app asks for it in its
     * manifest; only then does the editor request it before saving.
     */
    val hasPermissionApi: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AppContextProvider.context.let { context ->
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions?.contains(Manifest.permission.READ_MEDIA_IMAGES) == true
        }

    /** True when the system photo picker (ACTION_PICK_IMAGES) is there to answer. */
    val available: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            AppContextProvider.context.packageManager.resolveActivity(Intent(MediaStore.ACTION_PICK_IMAGES), 0) != null
}
