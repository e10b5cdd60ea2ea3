/*
 * Checks the watermark in two ways. First, it exports through EditorSaveStateTest's helpers with a
 * red PNG placed top-left at half size with no inset, then reads the exported corner pixel.
 * Second, it calls the operation's rectangle calculation directly for three alignments on a 1000 x
 * 800 crop. The second check needs no rendering: the operation is bound to a handler and given a
 * 200 x 100 source size.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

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
import editor.model.ImageSize;
import geometry.PooledRect;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.EditorSaveStateTest;
import ly.img.android.pesdk.backend.model.state.WatermarkSettings;

/** A watermark a host sets is drawn into the export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    @Test
    public void theExportShowsTheWatermark() throws Exception {
        // The PNG is red throughout, so any pixel the watermark covers reads as red.
        File file = File.createTempFile("watermark", ".png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList list = EditorSaveStateTest.settingsList();
        WatermarkSettings watermark = list.getSettingsModel(WatermarkSettings.class);
        watermark.setImage(ImageSource.create(Uri.fromFile(file)));
        watermark.setAlignment(WatermarkSettings.Alignment.TOP_LEFT);
        watermark.setInset(0f);
        watermark.setSize(0.5f);

        Bitmap exported = EditorSaveStateTest.decode(EditorSaveStateTest.export(list), null);
        // With inset 0 and top-left alignment, the watermark covers the export's corner pixel at
        // (0, 0).
        assertEquals(Color.RED, exported.getPixel(0, 0));
    }

    @Test
    public void theWatermarkKeepsItsAspectAndSitsInTheAlignedCornerInsideTheInset() {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(EditorMode.PESDK));
        WatermarkSettings watermark = handler.getStateModel(WatermarkSettings.class);
        RoxWatermarkOperation operation = new RoxWatermarkOperation();
        operation.bindStateHandler(handler);
        // A 2:1 watermark image, a fifth of the 1000 x 800 crop's shorter side, 5 % of it inside.
        operation.setSourceSize(new ImageSize(200, 100));
        watermark.setSize(0.2f);
        watermark.setInset(0.05f);
        PooledRect crop = PooledRect.obtain(0f, 0f, 1000f, 800f);

        watermark.setAlignment(WatermarkSettings.Alignment.BOTTOM_RIGHT);
        // 0.2 of the shorter side 800 gives 160 for the long side and 80 for the other, and the
        // inset is 0.05 * 800 = 40; bottom-right ends at 1000 - 40 = 960 and 800 - 40 = 760, so it
        // starts at 800, 680.
        assertEquals(new RectF(800, 680, 960, 760), new RectF(operation.calculateWatermarkRectInternal(crop)));
        watermark.setAlignment(WatermarkSettings.Alignment.TOP_LEFT);
        // Top-left starts 40 in from both edges and ends at 40 + 160 = 200 and 40 + 80 = 120.
        assertEquals(new RectF(40, 40, 200, 120), new RectF(operation.calculateWatermarkRectInternal(crop)));
        watermark.setAlignment(WatermarkSettings.Alignment.CENTER);
        // Centred: (1000 - 160) / 2 = 420 and (800 - 80) / 2 = 360.
        assertEquals(new RectF(420, 360, 580, 440), new RectF(operation.calculateWatermarkRectInternal(crop)));
    }
}
