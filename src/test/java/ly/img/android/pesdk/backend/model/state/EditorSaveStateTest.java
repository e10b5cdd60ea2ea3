/*
 * Holds helpers that build a PESDK settings list whose source is a small PNG, run the export the
 * way the editor does, and decode the file it writes; VideoExportTest reuses export for videos.
 * export idles the main looper by hand until the export callback delivers a uri, so the state
 * handler's queued work finishes inside a Robolectric test. Native graphics mode makes Bitmap
 * compress and decode real pixels. The three tests cover the default PNG output, an output uri set
 * by the user, and the JPEG format.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.events.SettingsList;
import app.events.StateHandler;
import app.license.EditorMode;
import kotlin.Unit;
import types.ImageExportFormat;

/** The export writes the edited photo to the output that the save settings name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveStateTest {

    public static Bitmap source() {
        Bitmap bitmap = Bitmap.createBitmap(9, 6, Bitmap.Config.ARGB_8888);
        // Each pixel is opaque with red x * 28, green y * 40 and blue 77, so no two pixels match;
        // for example, (8, 5) is 0xffe0c84d, and no channel value exceeds 255.
        for (int y = 0; y < 6; y++) for (int x = 0; x < 9; x++) bitmap.setPixel(x, y, 0xff000000 | x * 28 << 16 | y * 40 << 8 | 77);
        return bitmap;
    }

    public static int[] pixels(Bitmap bitmap) {
        int[] result = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major with a stride equal to the width, so two bitmaps of the same size compare
        // pixel by pixel.
        bitmap.getPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    /** A settings list whose source is a PNG file of [source]. */
    public static SettingsList settingsList() throws Exception {
        File file = File.createTempFile("source", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100, so the file keeps source() exactly.
            source().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList list = new SettingsList(EditorMode.PESDK);
        list.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(file));
        // The returned model is unused; the call is made so the list holds photo save settings
        // with their defaults.
        list.getSettingsModel(PhotoEditorSaveSettings.class);
        return list;
    }

    /** Loads the source and resolves the output as the editor does, exports, and returns the result. */
    public static Uri export(SettingsList list) throws Exception {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), list);
        // The source is loaded before the export state is asked for.
        handler.getStateModel(LoadState.class).loadSource();
        EditorSaveState saveState = handler.getStateModel(EditorSaveState.class);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Runs first with callbacks that only return Unit, so the output is resolved as the editor
        // does before export writes to it.
        saveState.exportWithCallbacks(activity, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        AtomicReference<Uri> result = new AtomicReference<>();
        // The callback receives the written uri; the AtomicReference carries it from the calling
        // thread to the polling loop below.
        saveState.export(activity, (stateHandler, src, uri) -> result.set(uri));
        long end = System.currentTimeMillis() + 60000;
        // Idles the main looper every 5 ms so posted work runs, for at most 60 s; if no uri
        // arrives by then, the assertion below fails.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("export finished", result.get());
        return result.get();
    }

    public static Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        Bitmap decoded;
        // Opens the uri's path directly, so only file uris can be decoded here.
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            // options may be null; when it is given, outMimeType reports the format that was
            // decoded.
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        assertNotNull("result decodes", decoded);
        return decoded;
    }

    @Test
    public void exportWritesThePngToTheTempOutput() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap exported = decode(export(settingsList()), options);

        assertEquals("image/png", options.outMimeType);
        // Pixel-identical to source(), because PNG is lossless.
        assertArrayEquals(pixels(source()), pixels(exported));
    }

    @Test
    public void exportWritesToTheUserUri() throws Exception {
        SettingsList list = settingsList();
        File target = File.createTempFile("target", ".png");
        // The export must write to this file instead of a temporary output.
        list.getSettingsModel(PhotoEditorSaveSettings.class).setUserOutputUri(Uri.fromFile(target));

        Uri result = export(list);

        // The uri returned is the one the user set.
        assertEquals(Uri.fromFile(target), result);
        assertArrayEquals(pixels(source()), pixels(decode(result, null)));
    }

    @Test
    public void jpegFormatWritesAJpeg() throws Exception {
        SettingsList list = settingsList();
        list.getSettingsModel(PhotoEditorSaveSettings.class).setImageExportFormat(ImageExportFormat.JPEG);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap exported = decode(export(list), options);

        assertEquals("image/jpeg", options.outMimeType);
        // JPEG is lossy, so only the format and the 9 × 6 size are checked, not the pixels.
        assertEquals(9, exported.getWidth());
        assertEquals(6, exported.getHeight());
    }
}
