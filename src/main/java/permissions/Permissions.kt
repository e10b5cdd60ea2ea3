package permissions

import android.Manifest
import android.app.Activity
import android.os.Build

/** The runtime permissions the editor asks for, with the activity that asks. */
sealed class Permissions(val activity: Activity, val names: Array<String>) {
    /** Access to the photos and videos of the device, as the API level names it. */
    class Storage(activity: Activity) : Permissions(
        activity,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )
}
