package app.launcher

import android.app.Activity
import android.os.Bundle
import app.events.SettingsList
import app.license.AppContextProvider
import app.license.EditorMode
import editor.EditorBuilder
import java.net.URLConnection
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.sdk.config.Configuration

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
        // As a host does: the host configuration's defaults (the featured sticker packs, ...).
        AppContextProvider.setContext(this)
        Configuration().applyOn(settingsList)
        val screen = if (source == null) CameraPreviewActivity::class.java else EditorActivity::class.java
        EditorBuilder(this, screen).setSettingsList(settingsList).startActivity(this)
        finish()
    }
}
