package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import media.Clips;

/**
 * The sound of a video edit: the video's own sound, muted or not, mixed with the audio overlay by
 * its level. Robolectric's codec hands the PCM samples of the tracks through unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixTest {

    private static short[] read(AudioCompositionPCMData data) {
        short[] buffer = new short[8];
        data.readData(buffer, 0, 44100, 2);
        return buffer;
    }

    private static short[] all(int value) {
        short[] expected = new short[8];
        java.util.Arrays.fill(expected, (short) value);
        return expected;
    }

    @Test
    public void theVideoSoundIsMutedOrMixedWithTheOverlayByItsLevel() throws Exception {
        Uri video = Clips.video(new int[10], (short) 1000);
        Uri song = Clips.sound(1, (short) 3000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsList settings = new SettingsList(EditorMode.VESDK);
        settings.getSettingsModel(LoadSettings.class).setSource(video);
        StateHandler stateHandler = new StateHandler(activity, settings);
        stateHandler.getStateModel(LoadState.class).loadSource();
        stateHandler.getStateModel(VideoCompositionSettings.class).updateParts();
        AudioCompositionPCMData data = new AudioCompositionPCMData(stateHandler, false);
        AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);

        assertArrayEquals(all(1000), read(data));

        overlay.setAudioOverlay(new AudioTrackAsset("song", AudioSource.create(song)));
        overlay.setAudioLevel(0f);
        assertArrayEquals(all(2000), read(data));

        trim.setMuted(true);
        assertArrayEquals(all(1500), read(data));

        overlay.setAudioLevel(1f);
        assertArrayEquals(all(3000), read(data));
    }
}
