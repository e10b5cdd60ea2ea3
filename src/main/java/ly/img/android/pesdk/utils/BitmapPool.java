/*
 * Hands out bitmaps of a requested size and config through one shared instance. A bitmap found by
 * findCached is cleared before it is returned; otherwise a new one is allocated.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import editor.model.ImageSize;

public class BitmapPool {
    public static final BitmapPool instance = new BitmapPool();
    public static final Lock poolLock = new ReentrantLock();
    /**
     * The cache budget is one tenth of the maximum heap, capped below Integer.MAX_VALUE. Each
     * entry weighs four bytes per pixel times the bitmaps in its set; for example, 100 by 50 with
     * three bitmaps counts 60000.
     */
    public LruCache<ImageSize, LinkedHashSet<Bitmap>> cache = new LruCache<ImageSize, LinkedHashSet<Bitmap>>(Math.min((int) (Runtime.getRuntime().maxMemory() / 10), Integer.MAX_VALUE - 1)) {
        @Override
        public int sizeOf(ImageSize imageSize, LinkedHashSet<Bitmap> bitmaps) {
            return imageSize.width * imageSize.height * bitmaps.size() * 4;
        }
    };

    public static BitmapPool getInstance() {
        return instance;
    }

    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return obtainBitmap(new ImageSize(width, height, config));
    }

    public Bitmap obtainBitmap(ImageSize imageSize) {
        Bitmap result = findCached(imageSize);

        if (result == null) {
            // A width or height of zero or less gets a 1 by 1 ALPHA_8 bitmap instead, since
            // createBitmap rejects such sizes.
            if (imageSize.width > 0 && imageSize.height > 0) {
                result = Bitmap.createBitmap(imageSize.width, imageSize.height, imageSize.config);
            } else {
                result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            }
        } else {
            result.eraseColor(0);
        }

        return result;
    }

    public Bitmap findCached(ImageSize imageSize) {
        return null;
    }
}
