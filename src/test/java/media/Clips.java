package media;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Media files for the tests, made with ffmpeg and made known to the media stand-in. */
public final class Clips {
    /** The size of the videos' frames: a frame in YUV 4:2:0 takes more than Robolectric's codec buffers of 512 bytes. */
    public static final int WIDTH = 32, HEIGHT = 24;

    private Clips() {
    }

    /**
     * A video of WIDTH x HEIGHT at 10 frames per second, each frame in one of [colors], stored without loss (H.264 in RGB) so
     * that the frames keep their colours; with a [soundLevel], it has stereo 44.1 kHz sound at that constant level.
     */
    public static Uri video(int[] colors, Short soundLevel) throws Exception {
        File file = File.createTempFile("clip", ".mov");
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "rawvideo", "-pix_fmt", "argb", "-s", WIDTH + "x" + HEIGHT, "-r", "10", "-i", "-"));
        if (soundLevel != null) command.addAll(Arrays.asList("-f", "lavfi", "-i", sound(soundLevel, colors.length / 10.0)));
        command.addAll(Arrays.asList("-c:v", "libx264rgb", "-qp", "0", "-c:a", "pcm_s16le", file.getPath()));
        Process ffmpeg = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (DataOutputStream frames = new DataOutputStream(ffmpeg.getOutputStream())) {
            for (int color : colors) for (int i = 0; i < WIDTH * HEIGHT; i++) frames.writeInt(color);
        }
        return register(ffmpeg, file);
    }

    /** A grey video of [seconds], without sound. */
    public static Uri video(int seconds) throws Exception {
        int[] colors = new int[seconds * 10];
        Arrays.fill(colors, 0xff808080);
        return video(colors, null);
    }

    /** [seconds] of stereo 44.1 kHz sound at a constant [level], as a WAV file. */
    public static Uri sound(int seconds, short level) throws Exception {
        File file = File.createTempFile("sound", ".wav");
        return register(new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", sound(level, seconds), file.getPath())
                .inheritIO().start(), file);
    }

    private static String sound(short level, double seconds) {
        return "aevalsrc=" + level + "/32768:s=44100:c=stereo:d=" + seconds;
    }

    /** The media file's streams, by their type ("video", "audio"), as ffprobe gives them, with their frames counted. */
    public static Map<String, JSONObject> streams(Uri uri) throws Exception {
        byte[] json = MediaStandIn.run("ffprobe", "-v", "error", "-count_frames", "-show_streams", "-of", "json", uri.getPath());
        JSONArray streams = new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONArray("streams");
        Map<String, JSONObject> byType = new HashMap<>();
        for (int i = 0; i < streams.length(); i++) byType.put(streams.getJSONObject(i).getString("codec_type"), streams.getJSONObject(i));
        return byType;
    }

    /** The frames of the media file's video, decoded to planar YUV 4:2:0, one after another. */
    public static byte[] frames(Uri uri) throws Exception {
        return MediaStandIn.run("ffmpeg", "-v", "error", "-i", uri.getPath(), "-f", "rawvideo", "-pix_fmt", "yuv420p", "-");
    }

    private static Uri register(Process ffmpeg, File file) throws Exception {
        assertEquals(0, ffmpeg.waitFor());
        file.deleteOnExit();
        Uri uri = Uri.fromFile(file);
        MediaStandIn.register(uri);
        return uri;
    }
}
