// Stand-in for the device's MP4 muxer (not project code): the shadow of MediaMuxer in place of Robolectric's, which
// writes the samples one after another. The encoders of the media stand-in (MediaStandIn) hand their input through,
// so a video track's samples are frames in planar YUV 4:2:0 (I420, as the export fills a codec's buffer) and an
// audio track's are 16-bit PCM. It keeps each track's format (size and frame rate; sample rate and channel count)
// and samples, and on stop() encodes them in the order of their times with Debian's ffmpeg (H.264 and AAC) into an
// MP4, which it writes to the muxer's file.
package media;

import android.media.MediaMuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MediaMuxer.class)
public class MuxerStandIn extends ShadowMediaMuxer {
    private static final Map<Long, Output> OUTPUTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static final class Output {
        final FileDescriptor fd;
        final List<Track> tracks = new ArrayList<>();

        Output(FileDescriptor fd) {
            this.fd = fd;
        }
    }

    private static final class Track {
        final Map<String, Object> format = new HashMap<>();
        final List<Sample> samples = new ArrayList<>();
    }

    private static final class Sample {
        final long timeUs;
        final byte[] data;

        Sample(long timeUs, byte[] data) {
            this.timeUs = timeUs;
            this.data = data;
        }
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) {
        long handle = NEXT_HANDLE.getAndIncrement();
        OUTPUTS.put(handle, new Output(fd));
        return handle;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        List<Track> tracks = OUTPUTS.get(handle).tracks;
        synchronized (tracks) {
            Track track = new Track();
            for (int i = 0; i < keys.length; i++) track.format.put(keys[i], values[i]);
            tracks.add(track);
            return tracks.size() - 1;
        }
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
        byte[] data = new byte[size];
        buffer.duplicate().position(offset).get(data);
        Track track;
        synchronized (OUTPUTS.get(handle).tracks) {
            track = OUTPUTS.get(handle).tracks.get(trackIndex);
        }
        synchronized (track) {
            track.samples.add(new Sample(timeUs, data));
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        Output output = OUTPUTS.remove(handle);
        try {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
            List<File> files = new ArrayList<>();
            for (Track track : output.tracks) {
                File raw = File.createTempFile("track", ".raw");
                files.add(raw);
                try (FileOutputStream out = new FileOutputStream(raw)) {
                    track.samples.sort(Comparator.comparingLong(sample -> sample.timeUs));
                    for (Sample sample : track.samples) out.write(sample.data);
                }
                Map<String, Object> format = track.format;
                if (((String) format.get("mime")).startsWith("video/")) {
                    command.addAll(Arrays.asList("-f", "rawvideo", "-pix_fmt", "yuv420p", "-s", format.get("width") + "x" + format.get("height"),
                            "-framerate", String.valueOf(format.get("frame-rate"))));
                } else {
                    command.addAll(Arrays.asList("-f", "s16le", "-ar", String.valueOf(format.get("sample-rate")),
                            "-ac", String.valueOf(format.get("channel-count"))));
                }
                command.addAll(Arrays.asList("-i", raw.getPath()));
            }
            File mp4 = File.createTempFile("muxed", ".mp4");
            files.add(mp4);
            for (int i = 0; i < output.tracks.size(); i++) command.addAll(Arrays.asList("-map", String.valueOf(i)));
            command.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", mp4.getPath()));
            if (MediaStandIn.run(command.toArray(new String[0])) == null) throw new IllegalStateException("ffmpeg could not mux " + command);
            byte[] bytes = Files.readAllBytes(mp4.toPath());
            // The descriptor stays the program's: written from its start and cut to the MP4's length, not closed.
            FileChannel channel = new FileOutputStream(output.fd).getChannel();
            for (ByteBuffer rest = ByteBuffer.wrap(bytes); rest.hasRemaining(); ) channel.write(rest, rest.position());
            channel.truncate(bytes.length);
            for (File file : files) file.delete();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
