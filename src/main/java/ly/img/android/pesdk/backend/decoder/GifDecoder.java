/*
 * Decodes GIF sources into an animated GifDrawable and falls back to a placeholder bitmap drawable
 * when the stream cannot be read. Drawables whose pixel count fits a density-scaled budget are
 * kept for reuse; larger ones are built anew on each getDrawable call. A fair static lock means
 * only one instance creates a drawable at a time.
 */
package ly.img.android.pesdk.backend.decoder;

import editor.model.ImageSize;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;

import app.license.AppContextProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;

import pl.droidsonroids.gif.GifDrawable;

@Keep
public class GifDecoder extends NativeSupportedDecoder {
  public static final int INITIAL_VALUE = 0;
  private static float density;
  private static int maxCacheSize;
  private static Lock lock = new ReentrantLock(true);

  static {
    density = AppContextProvider.getResources().getDisplayMetrics().density;
    // Budget in pixels: at density 2 it is 16384 x 4 = 65536, for example a 256x256 GIF.
    maxCacheSize = (int) Math.ceil(
        16384.0F *
            density *
            density);
  }

  private Drawable drawable;

  @Keep
  public GifDecoder(Resources resources, int res) {
    super(resources, res);
  }


  @Keep
  public GifDecoder(Resources res, Uri uri) {
    super(res, uri);
  }

  @Override
  public int getRotation() {
    return 0;
  }


  @Override
  public void fixExifRotation() {

  }

  @Override
  public Drawable getDrawable() {
    Drawable tempDrawable = drawable;
    // Only the cached case skips the lock.
    if (tempDrawable == null) {
      lock.lock();
      try {
        ImageSize size = getSize();
        try {
          tempDrawable = new GifDrawable(new BufferedInputStream(getInputStream()));
        } catch (IOException e) {
          tempDrawable = new BitmapDrawable(getResources(), ly.img.android.pesdk.utils.BitmapUtils.getPlaceholder());
        }
        // A 300x300 GIF gives 90000 pixels, which exceeds the density-2 budget, so it is not kept.
        int expectedRamUsage = size.width * size.height;
        if (expectedRamUsage <= maxCacheSize) {
          this.drawable = tempDrawable;
        }
      } finally {
        lock.unlock();
      }

    }

    return tempDrawable;
  }
}
