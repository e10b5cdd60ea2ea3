/*
 * Keeps the audio track chosen as an overlay, its start offset in nanoseconds and a level held in
 * [-1, 1], each as a delegated setting of ImglySettings. When hasConfigFlag(ToolType.AUDIO) is
 * true, onStateChanged puts all three back to their defaults. getAudioDuration reads the length
 * from the selected track's source and returns 0 when nothing is chosen. CREATOR rebuilds
 * instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.ToolType
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ClampUtils as MathUtils

open class AudioOverlaySettings(source: Parcel? = null) : ImglySettings(source) {
    /**
     * The currently selected audio
     *
     * @see AudioTrackAsset on details
     */
    var audioOverlay: AudioTrackAsset? by SettingDelegate<AudioTrackAsset?>(null, AudioTrackAsset::class.java, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"), null, null, null, null, null)
    var startInNanoseconds: Long by SettingDelegate<Long>(0L, Long::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.START_TIME"), null, null, null, null, null)
    var audioLevel: Float
        get() = audioLevelValue
        set(value) {
            // Clamping is done only in this setter, so a write straight to audioLevelValue is
            // stored unclamped; for example 1.7 is stored as 1.0 and -3 as -1.0.
            audioLevelValue = MathUtils.clampFloat(value, -1f, 1f)
        }
    var audioLevelValue: Float by SettingDelegate<Float>(0f, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.AUDIO_LEVEL"), null, null, null, null, null)


    /**
     * The base handling runs first, and the reset below happens only when the AUDIO flag is set.
     */
    override fun onStateChanged() {
        super.onStateChanged()
        if (hasConfigFlag(ToolType.AUDIO)) {
            startInNanoseconds = 0
            audioOverlay = null
            // This write goes through the clamping setter; 0 already lies within [-1, 1].
            audioLevel = 0f
        }
    }

    /**
     * Corresponding Audio duration;
     *
     * @return duration in nanoseconds
     */
    fun getAudioDuration() = audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0L

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings>(size)
        }
    }
}
