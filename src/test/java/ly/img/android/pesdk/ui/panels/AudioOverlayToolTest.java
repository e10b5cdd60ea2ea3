package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.Collections;

import app.editor.config.AudioToolRegistration;
import app.editor.config.EditorConfigurator;
import app.events.StateHandler;
import app.license.EditorMode;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.ui.model.state.UiConfigAudio;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.GroupItem;
import ly.img.android.pesdk.ui.widgets.PanelHostActivity;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import res.ListViewIds;
import res.ViewIds;

/** The audio overlay in the video editor: a track picked from the gallery, its volume and start offset set, and removed. */
@RunWith(RobolectricTestRunner.class)
public class AudioOverlayToolTest {
    private static final long S = 1_000_000_000L;

    /** [seconds] of stereo 44.1 kHz sound at a constant level. */
    private static Uri song(int seconds) {
        Uri uri = Uri.parse("file:///sdcard/song.wav");
        ByteBuffer pcm = ByteBuffer.allocate(44100 * 2 * 2 * seconds).order(AudioSource.PCM_BYTE_ORDER);
        while (pcm.hasRemaining()) pcm.putShort((short) 3000);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, pcm.array());
        return uri;
    }

    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() * to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        EditorUi.idle();
    }

    @Test
    public void aTrackIsPickedItsVolumeAndStartAreSetAndItIsRemoved() throws Exception {
        Intent intent = new Intent().putExtra(PanelHostActivity.MODE, EditorMode.VESDK);
        PanelHostActivity editor = Robolectric.buildActivity(PanelHostActivity.class, intent).setup().get();
        StateHandler stateHandler = editor.getStateHandler();
        EditorConfigurator.configure(stateHandler);
        AudioToolRegistration.register(stateHandler);
        stateHandler.getStateModel(VideoState.class).setVideoDuration(10 * S);
        AudioTrackAsset track = new AudioTrackAsset("song", AudioSource.create(song(30)), "Morning", "Band");
        stateHandler.getStateModel(AssetConfig.class).getAssetMapFor(AudioTrackAsset.class).add(track);
        stateHandler.getStateModel(UiConfigAudio.class).setAudioTrackItems(
                new GroupItem("songs", "Songs", Collections.singletonList(new AudioTrackItem("song", null))));
        ToolContainer container = new ToolContainer(editor, null);
        ((ViewGroup) editor.findViewById(android.R.id.content)).addView(container);
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        EditorUi.idle();

        RecyclerView tools = container.findViewById(ListViewIds.menu_list);
        tools.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 4000, 200);
        EditorUi.click(editor, "Audio");
        // With no track yet, the options open the gallery on top of themselves.
        assertEquals("imgly_tool_audio_gallery", menu.getCurrentTool().getId());
        EditorUi.click(editor, "Songs");
        EditorUi.click(editor, "Morning");
        // Accepting the gallery sets the picked track (after its file is read on a worker thread).
        menu.acceptClicked();
        for (int i = 0; i < 100 && overlay.getAudioOverlay() == null; i++) {
            Thread.sleep(20);
            EditorUi.idle();
        }
        assertSame(track, overlay.getAudioOverlay());
        assertEquals("imgly_tool_audio_overlay_options", menu.getCurrentTool().getId());

        EditorUi.drag(editor, ViewIds.volumeSlider, 0.5f);
        assertEquals(0.5f, overlay.getAudioLevel(), 0.1f);

        View window = EditorUi.layout(editor).findViewById(ly.img.android.R.id.audioPlayWindow);
        drag(window, 0.5f, 0.3f);
        // Dragging the waveform to the left starts the track later in its own time.
        assertNotEquals(0L, overlay.getStartInNanoseconds());

        RecyclerView quickOptions = EditorUi.layout(editor).findViewById(ViewIds.quickOptionList);
        quickOptions.getChildAt(0).performClick();
        EditorUi.idle();
        assertNull(overlay.getAudioOverlay());
        assertEquals(0L, overlay.getStartInNanoseconds());
    }
}
