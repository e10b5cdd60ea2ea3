/*
 * Drives the Giphy sticker library against a GiphyStandIn service, which each test reaches through
 * GiphyApi's base URL. openEditor sets that URL and the API key, lists Giphy as the only sticker
 * category and opens it. The service answers on its own threads, so waitFor alternates real sleeps
 * with steps of the main looper's clock until the UI shows the awaited state. The @After hook
 * closes the service after every test. One test closes it before the editor opens, so that loading
 * fails.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.api.GiphyApi;
import app.giphy.GiphyStickerFragment;
import giphy.GiphyStandIn;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.giphy.model.state.GiphySettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.StickerFragmentItem;

/**
 * Giphy stickers in the editor: the library lists the trending stickers, a search narrows them, a tap adds one;
 * without a key it asks for nothing, and a failed load offers a reload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiphyStickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final GiphyStandIn giphy = new GiphyStandIn();

    public GiphyStickerTest() throws Exception {
    }

    @After
    public void stopService() {
        giphy.close();
    }

    private EditorActivity openEditor(String apiKey) throws Exception {
        // The base URL is static, so every test sets it again before the editor opens and starts
        // requesting.
        GiphyApi.setBaseUrl(giphy.baseUrl());
        EditorActivity editor = EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(GiphySettings.class).setApiKey(apiKey);
            // With Giphy as the single sticker list, the "Giphy" click below opens the fragment at
            // once.
            settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(Collections.singletonList(
                    new StickerFragmentItem("imgly_sticker_category_giphy", GiphyStickerFragment.class, "Giphy", null)));
        });
        EditorUi.click(editor, "Sticker");
        EditorUi.click(editor, "Giphy");
        return editor;
    }

    /** Runs the main thread (and its clock) until the condition holds; the service answers on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is sixty seconds of wall-clock time; reaching it fails the test with "timed
        // out" instead of looping forever.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives the service's threads time to answer. idleFor then moves the
            // paused main looper's clock forward 50 ms and runs the tasks that come due, including
            // delayed ones.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void aSearchedStickerIsAddedToThePicture() throws Exception {
        EditorActivity editor = openEditor("test-key");
        RecyclerView grid = editor.findViewById(R.id.sticker_list);
        // Before any search the grid fills with the 24 items of the service's first answer.
        waitFor(() -> grid.getAdapter().getItemCount() == 24);

        ((EditText) editor.findViewById(R.id.search_input)).setText("cat");
        // Typing "cat" narrows the grid to 3 items, and GiphySettings keeps "cat" as the search
        // query.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("cat", editor.getStateHandler().getStateModel(GiphySettings.class).getSearchQuery());

        EditorUi.find(editor, "");
        // Tapping the first cell adds a sticker, selects its layer and moves the menu to the
        // sticker options tool.
        grid.getChildAt(0).performClick();
        EditorUi.idle();
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings)
                editor.getStateHandler().getStateModel(LayerListSettings.class).getSelectedLayer();
        assertEquals("imgly_tool_sticker_options", editor.menuState.getCurrentTool().getId());
        // The raw stream is decoded, and the colour at (5, 5) ties the layer's image to the
        // sticker the service served.
        try (InputStream gif = sticker.getStickerConfigValue().getImageSource().getRawStream()) {
            assertEquals(0xFFE03030, BitmapFactory.decodeStream(gif).getPixel(5, 5));
        }
    }

    @Test
    public void withoutAnApiKeyNothingIsRequested() throws Exception {
        EditorActivity editor = openEditor("");
        assertEquals("The sticker library needs a Giphy API key", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = editor.findViewById(R.id.sticker_list);
        // The half second of real time lets any request that might have started arrive before the
        // grid is checked for still being empty.
        Thread.sleep(500);
        EditorUi.idle();
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadShowsTheReloadButton() throws Exception {
        // Closing the service before the editor opens makes the first load fail. If the error
        // layout never becomes visible, waitFor times out.
        giphy.close();
        EditorActivity editor = openEditor("test-key");
        View error = editor.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
