package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import assets.ItemDataSource;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.EditorSaveStateTest;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.utils.TouchTracker;

/** A selected sticker is dragged on the stage, near the image's centre line it snaps onto it; the export shows it. */
@RunWith(RobolectricTestRunner.class)
public class ImageStickerLayerTest {
    private ImageStickerLayerSettings sticker;
    private ImageStickerLayer layer;

    @Before
    public void setUp() {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
        EditorShowState show = handler.get(EditorShowState.class);
        // The 200x100 image is shown twice as large on a 400x200 stage.
        show.setSourceSize(200, 100);
        show.setStageBounds(0, 0, 400, 200);
        sticker = new ImageStickerLayerSettings(new ItemDataSource("star", ImageSource.create(R.drawable.imgly_icon_personal_sticker)));
        handler.get(LayerListSettings.class).addAndSelectLayer(sticker);
        sticker.configure(0.5, 0.5, 0f, 0.2);
        layer = (ImageStickerLayer) sticker.getLayer();
        layer.onWorldTransformationChanged(show);
    }

    /** A finger goes down at fromX, moves halfway and on to toX, and lifts. */
    private void drag(float fromX, float toX, float y) {
        drag(fromX, toX, y, 2);
    }

    /** A finger goes down at fromX, moves to toX in [moves] even steps, and lifts. */
    private void drag(float fromX, float toX, float y, int moves) {
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = fromX + (toX - fromX) * Math.min(i, moves) / moves;
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            TouchTracker tracker = TouchTracker.obtain(event);
            layer.onMotionEvent(tracker);
            tracker.recycle();
        }
    }

    @Test
    public void aDragMovesTheStickerAndTheCentreLineSnapsIt() {
        // 60 screen pixels are 30 image pixels, 0.15 of the width.
        drag(200, 260, 100);
        assertEquals(0.65, sticker.getX(), 0.01);
        assertEquals(0.5, sticker.getY(), 0.01);

        // Dropped 5 pixels beside the centre, it lands on the centre line.
        drag(260, 205, 100);
        assertEquals(0.5, sticker.getX(), 1e-6);

        // 30 pixels beside it is out of the snap range.
        drag(200, 230, 100);
        assertNotEquals(0.5, sticker.getX(), 0.01);

        // Dragged off the line in steps smaller than the snap range, it leaves the line all the same.
        drag(230, 200, 100);
        drag(200, 250, 100, 10);
        assertEquals(0.625, sticker.getX(), 0.03);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExportShowsTheSticker() throws Exception {
        SettingsList list = EditorSaveStateTest.settingsList();
        File file = File.createTempFile("sticker", ".png");
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        green.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        ImageStickerLayerSettings exported = new ImageStickerLayerSettings(new ItemDataSource("green", ImageSource.create(Uri.fromFile(file))));
        exported.configure(0.5, 0.5, 0f, 1.0);
        list.getSettingsModel(LayerListSettings.class).addLayer(exported);

        Bitmap result = EditorSaveStateTest.decode(EditorSaveStateTest.export(list), null);

        assertEquals(Color.GREEN, result.getPixel(4, 3));
    }
}
