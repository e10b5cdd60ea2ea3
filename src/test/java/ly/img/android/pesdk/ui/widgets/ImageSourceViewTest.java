/*
 * Writes a 64 x 64 red PNG and sets it as the source of an ImageSourceView. It checks that nothing
 * is drawn while the view has no size, then lays the view out at 16 x 16. It polls until a
 * BitmapDrawable appears, sleeping so the background decode can progress and idling the main
 * looper to deliver its result, for at most 60 seconds. It then reads one pixel of the shown
 * bitmap.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.license.AppContextProvider;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An image source is decoded off the main thread once the view has a size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSourceIsShownOnceTheViewHasASize() throws Exception {
        // The application context is set on AppContextProvider before any image source is created.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        File file = folder.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

        ImageSourceView view = new ImageSourceView(RuntimeEnvironment.getApplication(), null);
        view.setImageSource(ImageSource.create(Uri.fromFile(file)));
        // The 200 ms pause gives background work time to run, so the null drawable below comes
        // from the missing size, not from timing.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());

        // The 16 x 16 size is smaller than the 64 x 64 source.
        view.layout(0, 0, 16, 16);
        long end = System.currentTimeMillis() + 60000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The source is a uniform red, so any pixel of the shown bitmap must be red, whatever its
        // scale.
        assertEquals(0xFFFF0000, shown.getPixel(1, 1));
    }
}
