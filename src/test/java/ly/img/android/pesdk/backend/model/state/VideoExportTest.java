package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.events.SettingsList;
import app.license.EditorMode;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import media.Clips;

/**
 * A video edit exports as MP4: each frame of the trimmed range is taken from the video, encoded and
 * muxed. The file is read back with ffprobe and ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExportTest {
    private static final int[] COLORS = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xff000000};
    private static final int FRAME_BYTES = Clips.WIDTH * Clips.HEIGHT * 3 / 2;

    /** A video of a second at 10 frames per second, the frames in the colours of COLORS, twice. */
    static Uri video(Short soundLevel) throws Exception {
        int[] colors = new int[10];
        for (int i = 0; i < 10; i++) colors[i] = COLORS[i % COLORS.length];
        return Clips.video(colors, soundLevel);
    }

    static SettingsList settingsList(Uri source) {
        SettingsList list = new SettingsList(EditorMode.VESDK);
        list.getSettingsModel(LoadSettings.class).setSource(source);
        list.getSettingsModel(VideoEditorSaveSettings.class);
        return list;
    }

    /** The luma of the first pixel of each frame in the file. */
    static int[] lumaOfFrames(Uri result) throws Exception {
        byte[] bytes = Clips.frames(result);
        int[] luma = new int[bytes.length / FRAME_BYTES];
        for (int i = 0; i < luma.length; i++) luma[i] = bytes[i * FRAME_BYTES] & 0xff;
        return luma;
    }

    @Test
    public void exportEncodesEveryFrameOfTheVideo() throws Exception {
        Uri result = EditorSaveStateTest.export(settingsList(video(null)));

        // BT.601 luma of red, green, blue, white and black.
        assertEquals("[82, 144, 41, 235, 16, 82, 144, 41, 235, 16]", java.util.Arrays.toString(lumaOfFrames(result)));
    }

    @Test
    public void exportCoversTheTrimRangeOnly() throws Exception {
        SettingsList list = settingsList(video(null));
        TrimSettings trim = list.getSettingsModel(TrimSettings.class);

        // As a saved edit sets them before the editor opens; between frames, each frame time shows the frame before it.
        trim.setStartTimeValue(250_000_000L);
        trim.setEndTimeValue(850_000_000L);

        assertEquals("[41, 235, 16, 82, 144, 41]", java.util.Arrays.toString(lumaOfFrames(EditorSaveStateTest.export(list))));
    }

    @Test
    public void exportEncodesTheSoundOfTheEditAsASecondTrack() throws Exception {
        Uri video = video((short) 1000);
        Uri song = Clips.sound(1, (short) 3000);
        SettingsList list = settingsList(video);
        list.getSettingsModel(AudioOverlaySettings.class).setAudioOverlay(new AudioTrackAsset("song", AudioSource.create(song)));
        // The AAC encoder keeps the PCM it is given, and hands it on unchanged.
        List<Short> pcm = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            ShortBuffer shorts = in.duplicate().order(AudioSource.PCM_BYTE_ORDER).asShortBuffer();
            while (shorts.hasRemaining()) pcm.add(shorts.get());
            out.put(in);
        }));

        Uri result = EditorSaveStateTest.export(list);

        // The frames, and a second of sound as AAC.
        Map<String, JSONObject> streams = Clips.streams(result);
        assertEquals(10, streams.get("video").getInt("nb_read_frames"));
        assertEquals("aac", streams.get("audio").getString("codec_name"));
        assertEquals(1, streams.get("audio").getDouble("duration"), 0.05);
        // The second of the video's sound and the overlay, mixed half and half.
        assertTrue(pcm.subList(0, 44100 * 2).stream().allMatch(sample -> sample == 2000));
    }

    @Test
    public void aMutedVideoWithoutOverlayExportsNoSoundTrack() throws Exception {
        Uri video = video((short) 1000);
        SettingsList list = settingsList(video);
        list.getSettingsModel(TrimSettings.class).setMuted(true);

        Map<String, JSONObject> streams = Clips.streams(EditorSaveStateTest.export(list));
        assertEquals("[video]", streams.keySet().toString());
        assertEquals(10, streams.get("video").getInt("nb_read_frames"));
    }
}
