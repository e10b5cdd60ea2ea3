package audiofragments

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset

/**
 * A host's own audio source in the audio gallery (an AudioFragmentItem names its class). The gallery
 * sets the listeners; the fragment reports a picked track through [onAudioSelected], its play and
 * pause buttons through [onPlaybackState], and asks the gallery's player state through
 * [playbackState].
 */
abstract class AudioFragment : Fragment() {

    enum class PlaybackState { PLAY, PAUSED, STOPPED }

    /** (track or null, picked by the user) */
    protected var onAudioSelected: ((AudioTrackAsset?, Boolean) -> Unit)? = null
    protected var onPlaybackState: ((PlaybackState) -> Unit)? = null
    protected var onResetSelection: (() -> Unit)? = null
    private var playbackStateProvider: (() -> PlaybackState)? = null

    val playbackState: PlaybackState
        get() = playbackStateProvider?.invoke() ?: PlaybackState.STOPPED

    fun setOnAudioSelectedListener(listener: (AudioTrackAsset?, Boolean) -> Unit) {
        onAudioSelected = listener
    }

    fun setPlaybackStateListener(listener: (PlaybackState) -> Unit) {
        onPlaybackState = listener
    }

    fun setPlaybackStateProvider(provider: () -> PlaybackState) {
        playbackStateProvider = provider
    }

    fun setOnResetSelectionListener(listener: () -> Unit) {
        onResetSelection = listener
    }

    abstract fun pausePlayback()

    abstract fun stopPlayback()

    abstract fun clearSelection()
}
