package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.events.StateHandler;
import composer.ComposerLayouts;
import editor.Part;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ListItem;
import ly.img.android.pesdk.ui.panels.item.VideoItem;
import ly.img.android.pesdk.ui.widgets.VideoComposerView;
import media.Clips;

/** The composition tool in the video editor: add a clip from the picker, reorder the clips, trim one. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompositionToolTest {
    private static final long S = 1_000_000_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditorActivity editor;
    private StateHandler stateHandler;
    private UiStateMenu menu;
    private VideoCompositionSettings composition;
    private Uri picked;

    /** The video editor on a 10 s video, with the composition tool opened from the main menu. */
    private void openComposition() throws Exception {
        picked = Clips.video(6);
        editor = EditorUi.openVideo(settingsList -> { });
        stateHandler = editor.getStateHandler();
        menu = stateHandler.getStateModel(UiStateMenu.class);
        composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        EditorUi.click(editor, "Composition");
        assertEquals("imgly_tool_composition", menu.getCurrentTool().getId());
    }

    /** The composer's list of clips, laid out. */
    private VideoComposerView clips() {
        return (VideoComposerView) EditorUi.layout(editor).findViewById(ComposerLayouts.composerList);
    }

    @Test
    public void aPickedClipIsAddedThenMovedFirstAndTrimmed() throws Exception {
        openComposition();
        // The add entry opens the system picker; its result adds the picked video behind the first.
        EditorUi.click(editor, "Video1");
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        EditorUi.idle();
        assertEquals(2, composition.getParts().size());
        Part added = composition.getParts().get(1);
        assertEquals(picked, added.getSource().getSourceAsUri());
        assertEquals(16 * S, composition.getTotalDuration());

        // Dragging the picked clip onto the first one puts it first when the drag ends.
        VideoComposerView list = clips();
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(1);
        VideoComposerView.TouchCallback drag = list.new TouchCallback();
        drag.onMove(list, dragged, list.findViewHolderForAdapterPosition(0));
        drag.clearView(list, dragged);
        EditorUi.idle();
        assertSame(added, composition.getParts().get(0));
        assertEquals(6 * S, composition.getParts().get(1).getPreviousEndTime());

        // The stage shows the whole composition: a clip it renders is not chosen as the video to trim.
        VideoState video = stateHandler.getStateModel(VideoState.class);
        for (int i = 0; i < 3000 && video.isInitialSeekPending(); i++) {
            Thread.sleep(10);
        }
        assertNull(video.getVideo());

        // Tapping the clip opens its trim; the start slider moved to 2 s leaves 4 s of it.
        EditorUi.layout(editor);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorUi.idle();
        assertEquals("imgly_tool_composition_trim", menu.getCurrentTool().getId());
        EditorUi.drag(editor, ComposerLayouts.startSlider, 2f);
        assertEquals(2.0, added.getStartTime() / (double) S, 0.2);
        assertEquals(14.0, composition.getTotalDuration() / (double) S, 0.2);
    }

    @Test
    public void pickedFilesThatAreNoVideosAreNotAdded() throws Exception {
        openComposition();
        File text = folder.newFile("notes.txt");
        EditorUi.click(editor, "Video1");
        ShadowActivity shadow = shadowOf(editor);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        EditorUi.idle();
        assertEquals(1, composition.getParts().size());
        assertEquals("The file is not a video", ShadowToast.getTextOfLatestToast());

        // Of several picked files, the videos are added and the others passed over.
        EditorUi.click(editor, "Video1");
        ClipData both = ClipData.newRawUri("picked", Uri.fromFile(text));
        both.addItem(new ClipData.Item(picked));
        Intent result = new Intent();
        result.setClipData(both);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        EditorUi.idle();
        assertEquals(2, composition.getParts().size());
        assertEquals(picked, composition.getParts().get(1).getSource().getSourceAsUri());
    }

    @Test
    public void theAddEntryStaysLastWhenClipsAreDragged() throws Exception {
        openComposition();
        VideoComposerView list = clips();
        RecyclerView.ViewHolder clip = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder add = list.findViewHolderForAdapterPosition(1);
        VideoComposerView.TouchCallback drag = list.new TouchCallback();
        assertEquals(0, drag.getDragDirs(list, add));
        assertFalse(drag.onMove(list, clip, add));
        drag.clearView(list, clip);
        assertEquals(1, composition.getParts().size());
    }

    @Test
    public void aClipChosenInTheLibraryIsAddedAndTheLibraryCloses() throws Exception {
        openComposition();
        stateHandler.getStateModel(UiConfigVideoLibrary.class).getVideoClipLists().add(
                new ListItem("clips", "Clips", Arrays.asList(new VideoItem("picked", VideoSource.create(picked), null))));
        EditorUi.click(editor, "Video1");
        assertEquals("imgly_tool_video_library", menu.getCurrentTool().getId());
        EditorUi.click(editor, "Clips");
        RecyclerView grid = EditorUi.layout(editor).findViewById(videolibrary.R.id.grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The clip is added on the editor's worker thread, which then closes the library on the main thread.
        for (int i = 0; i < 3000 && "imgly_tool_video_library".equals(menu.getCurrentTool().getId()); i++) {
            Thread.sleep(10);
            EditorUi.idle();
        }
        // The library closes on the main thread: its panel leaves once its exit animation has run.
        EditorUi.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(picked, composition.getParts().get(1).getSource().getSourceAsUri());
        assertEquals("imgly_tool_composition", menu.getCurrentTool().getId());
        assertTrue(EditorUi.find(editor, "Clips").isEmpty());
    }
}
