/*
 * Tests ImageSource on small PNG files written into a temporary folder. writePng fills the image
 * with red and makes only the bottom right pixel blue, so a decoded pixel shows which part of the
 * image came back and whether it was flipped. The tests cover format detection, the reported size,
 * decoding the whole image, a sampled image and a region, a truncated file and a missing file, and
 * the cached size that is only read again after invalidate.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Before;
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
import editor.model.ImageSize;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() {
    // Robolectric gives each test a new application, so the context is set again before every
    // test.
    AppContextProvider.setContext(RuntimeEnvironment.getApplication());
  }

  private Uri writePng(int width, int height) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    bitmap.setPixel(width - 1, height - 1, Color.BLUE);
    // newFile fails when the name already exists, so a second writePng in the same test needs the
    // old file deleted first.
    File file = folder.newFile("photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  @Test
  public void pngFileReportsSizeFormatAndDecodes() throws Exception {
    ImageSource source = ImageSource.create(writePng(40, 30));

    assertEquals(ImageFileFormat.PNG, source.getImageFormat());
    assertEquals(new ImageSize(40, 30), source.getSize());
    assertTrue(source.isSupportedImage());
    assertFalse(source.isVector());

    Bitmap whole = source.getBitmap();
    assertNotNull(whole);
    assertEquals(40, whole.getWidth());
    // (39, 29) is the last pixel, so finding blue there shows the image came back unflipped and
    // uncropped.
    assertEquals(Color.BLUE, whole.getPixel(39, 29));

    // Fitted into 16x16 the image is 2.5 times too big; the decoder samples by 2.
    Bitmap small = source.getBitmap(16, 16, true);
    assertEquals(20, small.getWidth());
  }

  @Test
  public void cropDecodesOnlyThePartShown() throws Exception {
    ImageSource source = ImageSource.create(writePng(40, 30));
    // The image is shown at 40x30 on screen; the bottom right 10x10 of it is decoded.
    Bitmap part = source.getBitmap(new RectF(0, 0, 40, 30), new RectF(30, 20, 40, 30));
    // The shown rect matches the image size, so the scale is 1 and the 10 by 10 screen part is 10
    // by 10 pixels.
    assertEquals(10, part.getWidth());
    assertEquals(10, part.getHeight());
    // Pixel (9, 9) of the part is source pixel (39, 29) and (0, 0) is source pixel (30, 20), so
    // blue and red show that the right corner was cut out.
    assertEquals(Color.BLUE, part.getPixel(9, 9));
    assertEquals(Color.RED, part.getPixel(0, 0));
  }

  @Test
  public void brokenAndMissingFilesAreUnsupported() throws Exception {
    File broken = folder.newFile("broken.png");
    try (FileOutputStream out = new FileOutputStream(broken)) {
      // A PNG header with no image data after it: the format is still recognised from the header,
      // but no size can be read.
      out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 1, 2, 3});
    }
    ImageSource truncated = ImageSource.create(Uri.fromFile(broken));
    assertEquals(ImageFileFormat.PNG, truncated.getImageFormat());
    assertTrue(truncated.getSize().isEmpty());
    assertFalse(truncated.isSupportedImage());

    ImageSource missing = ImageSource.create(Uri.fromFile(new File(folder.getRoot(), "none.jpg")));
    // A file that does not exist reports UNSUPPORTED as its format and is not supported. No
    // exception is expected here.
    assertEquals(ImageFileFormat.UNSUPPORTED, missing.getImageFormat());
    assertFalse(missing.isSupportedImage());
  }

  @Test
  public void invalidateReadsAChangedFileAnew() throws Exception {
    Uri uri = writePng(40, 30);
    ImageSource source = ImageSource.create(uri);
    assertEquals(40, source.getSize().width);
    // Deleted first because newFile refuses an existing name. writePng then writes a 20 by 20
    // image to the same path.
    new File(uri.getPath()).delete();
    writePng(20, 20);
    // Still 40 because the source keeps the size it read before, until invalidate makes it read
    // the file again.
    assertEquals(40, source.getSize().width);
    source.invalidate();
    assertEquals(20, source.getSize().width);
  }
}
