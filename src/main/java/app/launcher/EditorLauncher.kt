package app.launcher

import android.app.Activity
import android.os.Bundle
import app.events.SettingsList
import app.license.EditorMode
import editor.EditorBuilder
import java.net.URLConnection
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity
import ly.img.android.pesdk.ui.activity.EditorActivity

/**
 * The launcher: opens the editor on the photo or video it is given (the intent's data), as the
 * photo editor or, for a video, the video editor. Given no file, it opens the camera, whose photo
 * then opens the editor.
 */
class EditorLauncher : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.data
        val type = intent.type ?: source?.let { contentResolver.getType(it) ?: URLConnection.guessContentTypeFromName(it.path) } ?: ""
        val settingsList = SettingsList(if (type.startsWith("video/")) EditorMode.VESDK else EditorMode.PESDK)
        settingsList.getSettingsModel(LoadSettings::class.java).source = source
        val screen = if (source == null) CameraPreviewActivity::class.java else EditorActivity::class.java
        EditorBuilder(this, screen).setSettingsList(settingsList).startActivity(this)
        finish()
    }
}
