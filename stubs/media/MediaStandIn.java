// Stand-in for the device's media codecs (not project code). A JVM has none, and Robolectric's
// MediaExtractor, MediaMetadataRetriever and MediaCodec know only what is registered with them (its
// codecs pass the data through, in buffers of 512 bytes). register() reads a media file with Debian's
// ffprobe and ffmpeg and registers it as a device would know it: its tracks' formats (mime, size,
// rotation, duration and frame rate; sample rate and channel count), its sound as 16-bit PCM for the
// audio track's samples (the decoder hands them on), its frames (upright) for MediaMetadataRetriever,
// and encoders (video/avc, audio/mp4a-latm) whose buffers hold a frame. As the shadow of
// MediaMetadataRetriever, it answers a time between two frames with the earlier one, as a device's
// OPTION_CLOSEST gives a frame for any time (Robolectric's only for a registered one).
package media;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMetadataRetriever.class)
public class MediaStandIn extends ShadowMediaMetadataRetriever {
    private static final Map<DataSource, TreeSet<Long>> FRAME_TIMES = new ConcurrentHashMap<>();
    /** An AAC frame of 1024 stereo 16-bit samples. */
    private static final int AAC_FRAME_BYTES = 1024 * 2 * 2;
    private static int largestFrameBytes = 0;

    private DataSource dataSource;

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        this.dataSource = dataSource;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        TreeSet<Long> times = FRAME_TIMES.get(dataSource);
        Long earlier = times != null ? times.floor(timeUs) : null;
        return super.getFrameAtTime(earlier != null ? earlier : timeUs, option);
    }

    /** Registers the media file of the file Uri; a file that ffprobe can't read, or an image, stays unknown. */
    public static void register(Uri uri) throws IOException, JSONException {
        String path = uri.getPath();
        byte[] probe = run("ffprobe", "-v", "error", "-show_streams", "-show_format", "-of", "json", path);
        if (probe == null) return;
        JSONObject info = new JSONObject(new String(probe, StandardCharsets.UTF_8));
        String container = info.getJSONObject("format").getString("format_name");
        if (container.endsWith("_pipe") || container.equals("image2")) return;
        double fileDuration = info.getJSONObject("format").optDouble("duration", 0);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        boolean video = false, audio = false;
        JSONArray streams = info.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            String type = stream.getString("codec_type");
            // An audio file's cover is no track to a device.
            boolean cover = stream.getJSONObject("disposition").optInt("attached_pic") == 1;
            long durationUs = Math.round(stream.optDouble("duration", fileDuration) * 1_000_000);
            if (type.equals("video") && !video && !cover) {
                video = true;
                int width = stream.getInt("width"), height = stream.getInt("height");
                // ffprobe gives the turn counter-clockwise, a device the clockwise turn that shows it upright.
                int rotation = 0;
                JSONArray sideData = stream.optJSONArray("side_data_list");
                for (int s = 0; sideData != null && s < sideData.length(); s++) rotation -= sideData.getJSONObject(s).optInt("rotation");
                rotation = (rotation % 360 + 360) % 360;
                String rate = stream.getString("avg_frame_rate");
                double frameRate = Double.parseDouble(rate.split("/")[0]) / Double.parseDouble(rate.split("/")[1]);
                MediaFormat format = MediaFormat.createVideoFormat(mime(stream), width, height);
                format.setInteger(MediaFormat.KEY_ROTATION, rotation);
                format.setLong(MediaFormat.KEY_DURATION, durationUs);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(frameRate));
                ShadowMediaExtractor.addTrack(source, format, new byte[0]);
                if (rotation % 180 != 0) {
                    width = stream.getInt("height");
                    height = stream.getInt("width");
                }
                addFrames(source, path, width, height, rate, frameRate);
                largestFrameBytes = Math.max(largestFrameBytes, width * height * 3 / 2);
            } else if (type.equals("audio") && !audio) {
                audio = true;
                MediaFormat format = MediaFormat.createAudioFormat(mime(stream), stream.getInt("sample_rate"), stream.getInt("channels"));
                format.setLong(MediaFormat.KEY_DURATION, durationUs);
                ShadowMediaExtractor.addTrack(source, format, run("ffmpeg", "-v", "error", "-i", path, "-map", "0:a:0", "-f", "s16le", "-"));
            }
        }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(largestFrameBytes, largestFrameBytes, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(AAC_FRAME_BYTES, AAC_FRAME_BYTES, (in, out) -> out.put(in)));
    }

    /** The mime type a device gives the stream's codec. */
    private static String mime(JSONObject stream) throws JSONException {
        String codec = stream.getString("codec_name");
        switch (codec) {
            case "h264": return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hevc": return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mpeg4": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            case "vp8": return MediaFormat.MIMETYPE_VIDEO_VP8;
            case "vp9": return MediaFormat.MIMETYPE_VIDEO_VP9;
            case "av1": return MediaFormat.MIMETYPE_VIDEO_AV1;
            case "aac": return MediaFormat.MIMETYPE_AUDIO_AAC;
            case "mp3": return MediaFormat.MIMETYPE_AUDIO_MPEG;
            case "opus": return MediaFormat.MIMETYPE_AUDIO_OPUS;
            case "vorbis": return MediaFormat.MIMETYPE_AUDIO_VORBIS;
            case "flac": return MediaFormat.MIMETYPE_AUDIO_FLAC;
            default: return codec.startsWith("pcm_") ? MediaFormat.MIMETYPE_AUDIO_RAW : stream.getString("codec_type") + "/" + codec;
        }
    }

    /** Decodes the first video stream at its frame rate and registers each frame at its time. */
    private static void addFrames(DataSource source, String path, int width, int height, String rate, double frameRate) throws IOException {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-map", "0:v:0", "-vf", "fps=" + rate,
                "-f", "rawvideo", "-pix_fmt", "rgba", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        TreeSet<Long> times = new TreeSet<>();
        byte[] rgba = new byte[width * height * 4];
        int[] argb = new int[width * height];
        try (DataInputStream in = new DataInputStream(ffmpeg.getInputStream())) {
            for (int frame = 0; ; frame++) {
                in.readFully(rgba);
                for (int i = 0; i < argb.length; i++) {
                    argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16 | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
                }
                long time = Math.round(frame * 1_000_000 / frameRate);
                ShadowMediaMetadataRetriever.addFrame(source, time, Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
                times.add(time);
            }
        } catch (EOFException end) {
            FRAME_TIMES.put(source, times);
        }
    }

    /** The output of the command, or null when it fails. */
    static byte[] run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        try {
            return process.waitFor() == 0 ? out : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
