/*
 * Feeds AudioCompositionPCMData and AudioSourcePlayer from a state handler built in the test. The
 * first test loads a generated video, builds its composition parts, and then reads the same eight
 * samples again after each change to the overlay, its level and the mute flag, so every read shows
 * the settings at that moment. The second test holds a fake source inside readData with two
 * latches, and shows that a release started meanwhile reaches the source only after the read
 * returns.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.utils.ShortReader;
import media.Clips;

/**
 * The sound of a video edit: the video's own sound, muted or not, mixed with the audio overlay by
 * its level. Robolectric's codec hands the PCM samples of the tracks through unchanged. The player
 * lets go of its source only between reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixTest {

    /**
     * Reads 8 shorts at 44100 Hz in 2 channels from index 0, which is 4 stereo frames; every call
     * starts at index 0, so each test read covers the same samples.
     */
    private static short[] read(AudioCompositionPCMData data) {
        short[] buffer = new short[8];
        data.readData(buffer, 0, 44100, 2);
        return buffer;
    }

    /**
     * Expected buffer of the same length as read's, with every sample equal to value.
     */
    private static short[] all(int value) {
        short[] expected = new short[8];
        java.util.Arrays.fill(expected, (short) value);
        return expected;
    }

    @Test
    public void theVideoSoundIsMutedOrMixedWithTheOverlayByItsLevel() throws Exception {
        // The video's sound samples are all 1000, and the overlay song's samples are all 3000.
        Uri video = Clips.video(new int[10], (short) 1000);
        Uri song = Clips.sound(1, (short) 3000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsList settings = new SettingsList(EditorMode.VESDK);
        settings.getSettingsModel(LoadSettings.class).setSource(video);
        StateHandler stateHandler = new StateHandler(activity, settings);
        // The source is loaded and the composition parts are built before the PCM reader is
        // created.
        stateHandler.getStateModel(LoadState.class).loadSource();
        stateHandler.getStateModel(VideoCompositionSettings.class).updateParts();
        AudioCompositionPCMData data = new AudioCompositionPCMData(stateHandler, false);
        AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);

        // With no overlay, the video's sound comes through unchanged.
        assertArrayEquals(all(1000), read(data));

        overlay.setAudioOverlay(new AudioTrackAsset("song", AudioSource.create(song)));
        overlay.setAudioLevel(0f);
        // Level 0 mixes the two tracks half and half: (1000 + 3000) / 2 = 2000.
        assertArrayEquals(all(2000), read(data));

        trim.setMuted(true);
        // Muting silences the video's half: (0 + 3000) / 2 = 1500.
        assertArrayEquals(all(1500), read(data));

        overlay.setAudioLevel(1f);
        // At level 1 only the overlay is heard: 3000.
        assertArrayEquals(all(3000), read(data));
    }
    @Test
    public void aPlayerReleasedDuringAReadReleasesItsSourceAfterItAndStaysStopped() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch goOn = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        Thread[] feeder = new Thread[1];
        // Fake source: readData records its thread, signals reading and blocks on goOn; release
        // only sets a flag the test can watch.
        ShortReader source = new ShortReader() {
            @Override
            public long readData(short[] buffer, long index, int sampleRate, int channelCount) {
                feeder[0] = Thread.currentThread();
                reading.countDown();
                try {
                    goOn.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Advances by frames, not samples: a buffer of n shorts in channelCount channels
                // holds n / channelCount frames.
                return index + buffer.length / channelCount;
            }

            @Override
            public void release() {
                released.set(true);
            }
        };
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.VESDK));
        AudioSourcePlayer player = new AudioSourcePlayer(stateHandler, source, false, true);
        player.play();
        assertTrue(reading.await(60, TimeUnit.SECONDS));
        // Release runs on its own thread, so the test thread stays free to watch it and then open
        // goOn.
        Thread releasing = new Thread(player::release);
        releasing.start();
        while (!released.get() && releasing.getState() != Thread.State.BLOCKED) Thread.sleep(5);
        // The read was still running, so release had not reached the source.
        assertFalse(released.get());

        // Letting the read finish lets the release go ahead; each join waits at most 60 s.
        goOn.countDown();
        releasing.join(60000);
        feeder[0].join(60000);
        assertTrue(released.get());
        // The player is stopped once both threads are done.
        assertTrue(player.isStopped());
    }
}
