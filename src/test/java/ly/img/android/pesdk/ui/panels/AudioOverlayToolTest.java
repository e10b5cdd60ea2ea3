package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigAudio;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.GroupItem;
import media.Clips;
import res.ViewIds;

/** The audio overlay in the video editor: a track picked from the gallery, its volume and start offset set, and removed. */
@RunWith(RobolectricTestRunner.class)
public class AudioOverlayToolTest {
    private EditorActivity editor;
    private UiStateMenu menu;
    private AudioOverlaySettings overlay;
    private AudioTrackAsset track;

    /** The video editor with one track in one category, as a host configures them; the audio tool is opened from the main menu. */
    private void openTheAudioTool() throws Exception {
        track = new AudioTrackAsset("song", AudioSource.create(Clips.sound(30, (short) 3000)), "Morning", "Band");
        editor = EditorUi.openVideo(settingsList -> {
            settingsList.getSettingsModel(AssetConfig.class).getAssetMapFor(AudioTrackAsset.class).add(track);
            settingsList.getSettingsModel(UiConfigAudio.class).setAudioTrackItems(
                    new GroupItem("songs", "Songs", Collections.singletonList(new AudioTrackItem("song", null))));
        });
        StateHandler stateHandler = editor.getStateHandler();
        menu = stateHandler.getStateModel(UiStateMenu.class);
        overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        EditorUi.click(editor, "Audio");
        // With no track yet, the options open the gallery on top of themselves.
        assertEquals("imgly_tool_audio_gallery", menu.getCurrentTool().getId());
        EditorUi.click(editor, "Songs");
        draw();
    }

    /** Draws the editor's window, as the screen does. */
    private void draw() {
        EditorUi.layout(editor).draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    /** Accepts the gallery; the picked track is set after its file is read on a worker thread. */
    private void acceptTheGallery(BooleanSupplier done) throws InterruptedException {
        menu.acceptClicked();
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            EditorUi.idle();
        }
    }

    @Test
    public void aTrackIsPickedItsVolumeAndStartAreSetAndItIsRemoved() throws Exception {
        openTheAudioTool();
        EditorUi.click(editor, "Morning");
        acceptTheGallery(() -> overlay.getAudioOverlay() != null);
        assertSame(track, overlay.getAudioOverlay());
        assertEquals("imgly_tool_audio_overlay_options", menu.getCurrentTool().getId());
        draw();

        EditorUi.drag(editor, ViewIds.volumeSlider, 0.5f);
        assertEquals(0.5f, overlay.getAudioLevel(), 0.1f);

        View window = EditorUi.layout(editor).findViewById(ly.img.android.R.id.audioPlayWindow);
        VideoTrimToolTest.drag(window, 0.5f, 0.3f);
        // Dragging the waveform to the left starts the track later in its own time.
        assertTrue(overlay.getStartInNanoseconds() > 0);

        RecyclerView quickOptions = EditorUi.layout(editor).findViewById(ViewIds.quickOptionList);
        quickOptions.getChildAt(0).performClick();
        EditorUi.idle();
        assertNull(overlay.getAudioOverlay());
        assertEquals(0L, overlay.getStartInNanoseconds());
    }

    @Test
    public void theTrackPickedAgainIsDeselectedAndTheToolClosesWithoutATrack() throws Exception {
        openTheAudioTool();
        EditorUi.click(editor, "Morning");
        EditorUi.click(editor, "Morning");
        acceptTheGallery(() -> menu.getCurrentTool().getId().equals("imgly_tool_mainmenu"));
        // The overlay needs a track: without one the editor goes back to its main menu.
        assertNull(overlay.getAudioOverlay());
        assertEquals("imgly_tool_mainmenu", menu.getCurrentTool().getId());
    }
}
