/*
 * Drives the app the way the start command does. The launch intent can carry the URI of the given
 * file. Each activity is built through Robolectric's full setup, the main looper is drained, and
 * then the intent of the next activity it started is followed, until no further activity was
 * started. The last activity's decor view is measured and laid out at the display's pixel size,
 * drawn into an ARGB bitmap and saved as a PNG.
 */
package ly.img.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import media.MediaStandIn;

/**
 * The start command (see README): launches the manifest's launcher activity on the file given in
 * -Dstart.file (none: the camera; a video or sound is made known to the media stand-in first), follows the
 * activities it starts, runs the main looper until idle, then writes a screenshot of the window on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity the run prints a note and ends without writing a screenshot.
        if (intent == null) {
            System.out.println("The manifest has no launcher activity yet.");
            return;
        }
        // The empty default means no data is put on the intent.
        String file = System.getProperty("start.file", "");
        if (!file.isEmpty()) {
            // Made absolute so that a relative path resolves against the working directory.
            intent.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
            MediaStandIn.register(intent.getData());
        }
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible in order, as a real
            // launch would.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the tasks posted to the main looper, so that an activity started from one of
            // them is recorded before the check that follows.
            shadowOf(Looper.getMainLooper()).idle();
            // This takes the recorded intent out of the queue, so each started activity is
            // followed once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // With the w360dp and xhdpi qualifiers (density 2) the display is 720 by 1280 pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Exact measure specs force the root to fill the whole display, whatever size its layout
        // asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File(System.getProperty("start.screenshot", "target/start/screen.png")).getAbsoluteFile();
        // Creates the missing folders of the default path, which is relative to the working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
        System.out.println("Activity on screen: " + activity.getClass().getName());
    }
}
