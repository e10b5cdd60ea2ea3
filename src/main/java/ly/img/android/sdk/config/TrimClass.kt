package ly.img.android.sdk.config

import app.events.SettingsList
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.TrimSettings
import time.TimeUtils

/** Trim limits of the video editor, in seconds. Null fields keep the trim settings' defaults. */
class TrimClass {
    var minimumDuration: Double? = null
    var maximumDuration: Double? = null
    var forceMode: TrimSettings.ForceTrimMode? = null

    fun applyOn(settingsList: SettingsList) {
        val trim = settingsList.getSettingsModel(TrimSettings::class.java)
        minimumDuration?.also { trim.setMinimalVideoLength(TimeUtils.toNanos(it), TimeUnit.NANOSECONDS) }
        maximumDuration?.also { trim.setMaximumVideoLength(TimeUtils.toNanos(it), TimeUnit.NANOSECONDS) }
        forceMode?.also { trim.forceTrimMode = it }
    }
}
