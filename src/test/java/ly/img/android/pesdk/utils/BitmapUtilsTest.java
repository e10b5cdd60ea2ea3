/*
 * Checks that BitmapUtils reads a JPEG's rotation from its EXIF orientation tag, both by path and
 * from an open stream, and gives 0 where there is no tag or no file. The one test writes a plain
 * JPEG into a temporary folder and reads it. It then rewrites the orientation through
 * ExifInterface and reads it again, so its steps must run in this order.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so photo.jpg never
     * clashes between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void photoRotationComesFromItsExifOrientation() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 8 x 4 bitmap compressed as JPEG gives a real file with no orientation tag,
            // hence the expected 0 below.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(0, BitmapUtils.getFileRotation(photo.getPath()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the tag into the file itself. Without it the tag would live only
        // in the ExifInterface object, and the reads below would still give 0.
        exif.saveAttributes();
        assertEquals(90, BitmapUtils.getFileRotation(photo.getPath()));
        try (InputStream in = new FileInputStream(photo)) {
            assertEquals(90, BitmapUtils.getStreamRotation(in));
        }
        // A path to no file gives 0 rather than throwing, since a thrown exception would fail the
        // test.
        assertEquals(0, BitmapUtils.getFileRotation(folder.getRoot() + "/missing.jpg"));
    }
}
