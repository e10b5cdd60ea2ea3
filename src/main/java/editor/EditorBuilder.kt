/*
 * Builds the intent that opens the editor activity, which is EditorActivity unless given, and
 * launches it from a host activity.
 */
package editor

import android.app.Activity
import android.content.Intent
import app.events.SettingsList
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.activity.EditorActivity

/**
 * Starts the editor on a SettingsList that the host has prepared.
 */
class EditorBuilder @JvmOverloads constructor(activity: Activity, editorClass: Class<out Activity> = EditorActivity::class.java) {
    val intent = Intent(activity, editorClass)

    /**
     * Returns the builder itself, so this call can be chained before either start method.
     */
    fun setSettingsList(settingsList: SettingsList) = apply { intent.putExtra(BaseActivity.SETTINGS_LIST, settingsList) }

    fun startActivity(activity: Activity) = activity.startActivity(intent)

    fun startActivityForResult(activity: Activity, requestCode: Int) = activity.startActivityForResult(intent, requestCode)
}
