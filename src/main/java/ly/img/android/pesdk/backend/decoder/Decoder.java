/*
 * Base for image decoders whose source is a URI, an Android resource or content generated by the
 * subclass. Subclasses supply size decoding, bitmaps and drawables, while this class caches the
 * decoded size and opens the source stream. The static getInputStream goes through an on-disk
 * cache, keyed by an MD5 hash of the uri string, when ENABLE_HARD_CACHE is set.
 * getUncachedInputStream tries a remote URL, then an asset, then the original media, then the
 * content resolver. createCache keeps a cache file unreadable while it is written, so readers in
 * getInputStream wait until the copy has finished.
 */
package ly.img.android.pesdk.backend.decoder;

import editor.model.ImageSize;

import geometry.PooledRect;
import geometry.RectPool;

import drawable.DrawableState;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.license.AppContextProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.img.android.pesdk.utils.BitmapUtils;
import ly.img.android.pesdk.utils.ExifReader;
import ly.img.android.pesdk.utils.UriUtils;

public abstract class Decoder {
  /**
   * Turns on the file cache for the static getInputStream and for URI decoders built after it is
   * set, since each URI decoder copies the value into useCache at construction.
   */
  public static boolean ENABLE_HARD_CACHE = false;
  /**
   * Created at class load, so AppContextProvider must already hold a context the first time
   * Decoder is touched.
   */
  private static CacheFileHandler cacheFileHandler = new CacheFileHandler();

  public Decoder() {
    sourceType = SOURCE.GENERATIVE;
    useCache = false;
  }

  public Decoder(Resources resources, int res) {
    // A resource id of 0 marks the decoder as having no source.
    sourceType = res == 0 ? SOURCE.NONE : SOURCE.RESOURCE;
    resourceId = res;
    this.resources = resources;
    useCache = false;
  }

  public Decoder(Resources res, Uri uri) {
    this.uri = uri;
    this.resources = res;
    sourceType = SOURCE.URI;
    // Only URI decoders can use the cache.
    useCache = ENABLE_HARD_CACHE;
  }

  /**
   * Rotates the crop rect by rotation, rounds it to integer pixels and copies only when it differs
   * from the whole bitmap; a null rect or bitmap returns the input unchanged.
   */
  public static Bitmap fallbackCrop(Bitmap bitmap, @Nullable RectF cropRect,
                                    int rotation) {
    //Cropping may set null => no crop is ordered
    if (cropRect != null && bitmap != null) {
      PooledRect pooledRect = PooledRect.obtain(cropRect);

      Rect rect = pooledRect.withRotation(rotation).toRect();

      // The pooled rect goes back to its pool once the integer Rect is taken; that Rect is
      // returned at the end of the method.
      pooledRect.recycle();

      // Example: on a 100x80 bitmap, (0,0,100,80) keeps the same object, while (-10,20,120,60) is
      // clamped to (0,20,100,60) and yields a 100x40 copy.
      if (rect.left != 0 || rect.top != 0 ||
          rect.width() != bitmap.getWidth() || rect.height() != bitmap.getHeight()) {

        int maxWidth = bitmap.getWidth();
        int maxHeight = bitmap.getHeight();

        // clamp to the bitmap bounds
        if (rect.right > maxWidth) {
          rect.right = maxWidth;
        }
        if (rect.bottom > maxHeight) {
          rect.bottom = maxHeight;
        }
        if (rect.left < 0) {
          rect.left = 0;
        }
        if (rect.top < 0) {
          rect.top = 0;
        }

        // calculate the crop rect
        int startingPositionX = rect.left;
        int startingPositionY = rect.top;
        int width = rect.width();
        int height = rect.height();

        // A crop lying wholly outside the bitmap clamps to an empty or inverted rect, and then the
        // shared placeholder bitmap is returned instead.
        if (width > 0 && height > 0) {
          bitmap = Bitmap.createBitmap(bitmap, startingPositionX, startingPositionY,
              width, height);
        } else {
          bitmap = BitmapUtils.placeholderBitmap;
        }
      }
      RectPool.recycle(rect);
    }
    return bitmap;
  }

  /**
   * Synchronized on the class, so only one thread writes a cache file at a time; with no digest
   * available there is no file and nothing is written.
   */
  public static synchronized void createCache(
      @NonNull Uri uri
  ) {
    File cachedFile = cacheFileHandler.get(uri.toString());
    if (cachedFile == null) {
      return;
    }

    try {
      // Both streams are closed, the output first, also when the copy fails.
      try (InputStream inputStream = Decoder.getUncachedInputStream(uri);
           OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(cachedFile))) {
        // The file stays unreadable while it is written, which keeps the wait loop in
        // getInputStream spinning until the file is made readable again after the copy.
        cachedFile.setReadable(false);

        byte[] buffer = new byte[16 * 1024];

        int length;
        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
          outputStream.write(buffer, 0, length);
        }
      }

      cachedFile.setReadable(true);

    } catch (IOException e) {
      e.printStackTrace();
      // The partial file is removed, so a waiting reader leaves its loop, fails to open the file
      // and falls back to the uncached stream.
      cachedFile.delete();
    }
  }

  private static ContentResolver getContentResolver() {
    return AppContextProvider.getContext().getContentResolver();
  }

  /**
   * Opens the uri, going through the hard cache if it is enabled and the uri may be cached.
   *
   * @throws FileNotFoundException
   */
  public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
    // A null uri passes this test and is rejected just below; uris that UriUtils reports as not
    // cacheable skip the cache entirely.
    if (ENABLE_HARD_CACHE && !(uri != null && UriUtils.isNotCacheable(uri))) {
      if (uri == null) {
        throw new FileNotFoundException();
      }

      File cachedFile = cacheFileHandler.get(uri.toString());

      // Without a digest the uri is opened directly; a FileNotFoundException there is swallowed
      // and the same open is repeated at the end, where it propagates.
      if (cachedFile == null) {
        try {
          return Decoder.getUncachedInputStream(uri);
        } catch (FileNotFoundException e) {
          // retried once more below
        }
      } else {
        try {
          // A file that is missing is filled first; a file that exists but is unreadable is still
          // being written by another thread.
          if (!cachedFile.exists()) {
            createCache(uri);
          }

          // wait until the cache file has been written completely
          while (cachedFile.exists() && !cachedFile.canRead()) {
            try {
              Thread.sleep(1);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }


          return new FileInputStream(cachedFile);
        } catch (FileNotFoundException e) {
          // fall back to the uncached stream
        }
      }
    }

    return Decoder.getUncachedInputStream(uri);
  }

  /**
   * Opens the uri directly, without the hard cache.
   *
   * @throws FileNotFoundException
   */
  public static InputStream getUncachedInputStream(Uri uri) throws FileNotFoundException {
    // A null uri, or one without a scheme, throws FileNotFoundException.
    if (uri != null && uri.getScheme() != null) {
      // Remote schemes are opened through URLConnection; any failure is logged and the asset and
      // content-resolver attempts below are tried instead.
      if (uri.getScheme().equals("http") || uri.getScheme().equals("https")
          || uri.getScheme().equals("ftp")) {
        try {
          URL remoteUrl = (new URI(uri.toString())).toURL();
          URLConnection connection = remoteUrl.openConnection();

          return connection.getInputStream();
        } catch (URISyntaxException e) {
          e.printStackTrace();
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      String assetPath = UriUtils.getAssetPath(uri);
      if (assetPath != null) {
        try {
          return AppContextProvider.getContext().getAssets().open(assetPath);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // For media with EXIF data, MediaStore.setRequireOriginal asks for the unredacted original;
      // if that is unsupported, the plain uri is opened below.
      if (ExifReader.hasExifData(uri) && ExifReader.isAvailable()) {
        Uri originUri = MediaStore.setRequireOriginal(uri);
        try {
          return Decoder.getContentResolver().openInputStream(originUri);
        } catch (UnsupportedOperationException e) {
          // fall back to the plain uri
        }
      }

      // The last attempt, whose FileNotFoundException reaches the caller.
      return Decoder.getContentResolver().openInputStream(uri);
    } else {
      throw new FileNotFoundException();
    }
  }

  public static Uri resourceToUri(Resources res, int resource) {
    return Uri.parse("android.resource://" + res.getResourcePackageName(resource) + "/" + res.getResourceTypeName(resource) + "/" + res.getResourceEntryName(resource));
  }

  @Nullable
  private Resources resources;

  protected final SOURCE sourceType;
  /**
   * Stays 0 for URI and generative decoders.
   */
  protected int resourceId = 0;

  private Uri uri = null;
  private boolean useCache;
  /**
   * Filled lazily by getSize and cleared by invalidateSize.
   */
  private ImageSize imageSize = null;

  /**
   * Calculates the factor between the image size and the requested size.
   */
  public float calculateExactSample(float width, float height, boolean fitInside) {
    ImageSize size = getSize();
    int imageWidth = size.width;
    if (imageWidth >= 1) {
      int imageHeight = size.height;
      if (imageHeight >= 1) {
        float requestedRatio = width / height;
        float imageRatio = (float) imageWidth / imageHeight;
        // Picks the side that limits the fit. Example: a 4000x3000 image in a 1000x1000 box gives
        // 4000/1000 = 4 with fitInside, because its ratio of 1.33 exceeds 1, and 3000/1000 = 3
        // without it.
        return fitInside && imageRatio > requestedRatio || !fitInside && imageRatio < requestedRatio
            ? imageWidth / width
            : imageHeight / height;
      }
    }
    // An image whose width or height is below 1 gives a factor of 1.
    return 1.0F;
  }

  public abstract ImageSize decodeSize();

  /**
   * @param area Rectangle in pixel of the section of the image to be in the result bitmap
   */
  public abstract Bitmap getBitmap(PooledRect area, int inSampleSize);

  public abstract Bitmap getBitmap(RectF area, RectF canvas);

  @Nullable
  public abstract Bitmap getBitmap(int canvasWidth, int canvasHeight,
                                   boolean noBiggerThanOriginal,
                                   DrawableState state);

  /**
   * Returns a drawable
   */
  @Nullable
  public abstract Drawable getDrawable();

  /**
   * Get the rotation that was applied.
   */
  public int getRotation() {
    return 0;
  }

  @NonNull
  public final ImageSize getSize() {
    // Once decoded, the size is reused until invalidateSize clears it, and the next call decodes
    // it again.
    ImageSize img = imageSize;
    if (img == null) {
      img = decodeSize();
      imageSize = img;
    }
    return img;
  }

  @Nullable
  public DrawableState[] getStateList() {
    // Null means the decoder has no per-state variants.
    return null;
  }

  public Uri getUri() {
    Uri uriLocal = uri;
    // Resource decoders derive their uri from resourceId on first use and keep it.
    if (uriLocal == null) {
      uriLocal = resourceToUri(getResources(), resourceId);
      uri = uriLocal;
    }
    return uriLocal;
  }

  /**
   * @return true if this decoder decodes vector images
   */
  public abstract boolean isVector();

  public final void invalidateSize() {
    imageSize = null;
  }

  public boolean isStateful() {
    return false;
  }

  public void fixExifRotation() {
  }

  public InputStream getInputStream() throws FileNotFoundException {
    // True only for URI decoders built while ENABLE_HARD_CACHE was set.
    if (useCache) {
      return Decoder.getInputStream(getUri());
    } else {
      return Decoder.getUncachedInputStream(getUri());
    }
  }

  @Nullable
  public Resources getResources() {
    return resources;
  }

  public void recycle() {

  }

  public enum SOURCE {
    GENERATIVE,
    RESOURCE,
    URI,
    NONE
  }


  /**
   * Maps a uri string to a file in image_source_cache named by the hex MD5 of that string plus
   * ".tmp".
   */
  public static final class CacheFileHandler {
    private MessageDigest messageDigest;
    private File cacheDir;

    private CacheFileHandler() {
      // Prefers the external cache dir and uses the internal one when the external one is absent
      // or missing.
      cacheDir = AppContextProvider.getContext().getExternalCacheDir();
      if (cacheDir == null || !cacheDir.exists()) {
        cacheDir = AppContextProvider.getContext().getCacheDir();
      }

      try {
        messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        // messageDigest then stays null, and get returns null for every path, which turns caching
        // off.
        e.printStackTrace();
      }
    }

    /**
     * Synchronized because update and digest must pair on the shared MessageDigest; digest() also
     * resets it for the next call.
     */
    public synchronized File get(final String path) {
      if (messageDigest != null) {
        messageDigest.update(path.getBytes());
        // Signum 1 keeps the number positive; toString(16) drops leading zeros, so a name can have
        // fewer than 32 hex digits.
        String hash = new BigInteger(1, messageDigest.digest()).toString(16);
        return new File(getCacheDir(), hash + ".tmp");
      }
      return null;
    }

    public File getCacheDir() {
      // Created on demand on every call if it is missing.
      File cacheDirectory = new File(cacheDir, "image_source_cache");
      if (!cacheDirectory.exists()) {
        cacheDirectory.mkdirs();
      }
      return cacheDirectory;
    }
  }
}
