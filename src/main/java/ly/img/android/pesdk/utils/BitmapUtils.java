package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.MemoryFile;
import android.util.SparseArray;
import android.util.TypedValue;

import memory.MemoryInfo;
import app.license.AppContextProvider;
import app.license.Assets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class BitmapUtils {
    /**
     * A 1x1 immutable ARGB_8888 bitmap, shared by both fields. Hand out copies, not this instance.
     */
    public static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
    public static final Bitmap fallbackBitmap = placeholderBitmap;

    public static SparseArray<MemoryFile> memoryFiles = new SparseArray<>();

    /**
     * Returns null when the resource does not exist. Only the last path segment is kept, e.g.
     * "res/drawable/a.png" gives "a.png".
     */
    public static String getResourceName(int resourceId) {
        String name = null;
        try {
            Resources r = AppContextProvider.getResources();
            TypedValue value = new TypedValue();
            r.getValue(resourceId, value, true);
            name = value.coerceToString().toString();
            name = name.substring(name.lastIndexOf("/") + 1);
        } catch (Resources.NotFoundException ignored) {
        }
        return name;
    }

    public static boolean isGifResource(int resourceId) {
        return hasExtension(resourceId, "gif");
    }

    public static boolean isXmlResource(int resourceId) {
        return hasExtension(resourceId, "xml");
    }

    /**
     * The match is case-insensitive and needs a leading dot. A missing resource yields false.
     */
    public static boolean hasExtension(int drawableResource, String... strings) {
        try {
            Resources r = AppContextProvider.getResources();
            TypedValue value = new TypedValue();
            r.getValue(drawableResource, value, true);
            String path = value.string.toString();
            path = path.toLowerCase();
            for (String aString : strings) {
                if (path.endsWith("." + aString)) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException ignored) {
        }

        return false;
    }

    public static Bitmap decodeSampledFile(String absPath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absPath, options);
        options.inSampleSize = sampleSize;
        fitSampleSize(options);
        options.inJustDecodeBounds = false;
        options.inPreferQualityOverSpeed = false;
        options.inDither = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(absPath, options);
    }

    /**
     * Decode the given file as a bitmap, and resized it to the given size (if possible),
     * applying the EXIF rotation of the file.
     *
     * @param path         An absolute path to a bitmap file
     * @param maxSide      Size of the bitmap in pixels
     * @param createSquare Whether the bitmap should be cropped to a centered square
     * @return The decoded bitmap
     */
    public static Bitmap decodeSquare(String path, int maxSide, boolean createSquare) {
        return decodeFileScaled(path, maxSide, createSquare, true);
    }

    /**
     * Decode the given file as a bitmap, and resized it to the given size (if possible)
     *
     * @param path            An absolute path to a bitmap file
     * @param maxSize         Size of the bitmap in pixels
     * @param createSquareMax Whether the bitmap should be cropped to a centered square
     * @param exif            Whether the EXIF rotation of the file should be applied
     * @return The decoded bitmap
     */
    public static Bitmap decodeFileScaled(String path, int maxSize, boolean createSquareMax, boolean exif) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(options.outWidth, options.outHeight);
        // Integer division rounds down, so the result may stay above maxSize. Example: 4000 / 1000
        // gives sample 4; 1500 / 1000 gives 1, which is no reduction. maxSize of 0 or less
        // disables sampling.
        if (size > maxSize && maxSize > 0) {
            options.inSampleSize = size / maxSize;
        } else {
            options.inSampleSize = 1;
        }

        Bitmap source = decodeSampledFile(path, options.inSampleSize);
        if (source == null) {
            return null;
        }

        if (exif) {
            int rotation = getFileRotation(path);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotation allocates a new bitmap; the pre-rotation bitmap is not recycled here.
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            }
        }

        if (createSquareMax && source.getWidth() != source.getHeight()) {
            if (source.getWidth() > source.getHeight()) {
                // Center crop along the longer side. Example: 400x300 starts at x = 50 and keeps
                // 300x300.
                source = Bitmap.createBitmap(source, (source.getWidth() - source.getHeight()) / 2, 0, source.getHeight(), source.getHeight());
            } else if (source.getWidth() < source.getHeight()) {
                source = Bitmap.createBitmap(source, 0, (source.getHeight() - source.getWidth()) / 2, source.getWidth(), source.getWidth());
            }
        }
        return source;
    }

    public static Bitmap decodeResourceCached(Resources resources, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        fitSampleSize(options);
        options.inJustDecodeBounds = false;

        // A memory file, when present, holds raw ARGB_8888 pixels of outWidth*outHeight*4 bytes,
        // not an encoded image.
        MemoryFile memoryFile = memoryFiles.get(resourceId);

        if (memoryFile != null) {

            TimingLog timingLog = new TimingLog();
            timingLog.start("Load from Memory");
            try {

                Bitmap bmp = Bitmap.createBitmap(options.outWidth, options.outHeight, options.inPreferredConfig);
                InputStream inputStream = memoryFile.getInputStream();
                byte[] buffer = new byte[4096];
                ByteBuffer allocate = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    allocate.put(buffer, 0, read);
                }
                // put() leaves the position at the end, so the buffer must be rewound before the
                // pixels are copied.
                allocate.rewind();
                bmp.copyPixelsFromBuffer(allocate);
                return bmp;

            } catch (IOException e) {
                // on error fall back to decoding the resource
            } finally {
                timingLog.stop();
            }
        }

        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    /**
     * Returns the size of an image resource.
     * The size will be returned even if the actual decoding causes an exception
     * due to lack of memory or other reasons.
     *
     * @param r   The resources from which the size should be returned
     * @param res The resource ID of the image
     * @return an integer array that contains the size as {width, height}
     * @see #getStreamSize(InputStream)
     */
    public static int[] getResourceSize(Resources r, int res) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, res, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    /**
     * Returns the size of an opened bitmap stream.
     * The size will be returned even if the actual decoding causes an exception
     * due to lack of memory or other reasons.
     *
     * @param is An InputStream of an bitmap
     * @return an integer array that contains the size as {width, height}
     * @see #getResourceSize(Resources, int)
     */
    public static int[] getStreamSize(InputStream is) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }


    public static long getFreeMemory() {
        return MemoryInfo.getAvailableMemory();
    }

    public static int getStreamRotation(InputStream fis) {
        return ExifReader.readRotation(fis);

    }

    public static int getFileRotation(String path) {
        return ExifReader.readRotation(path);

    }

    /**
     * Raises inSampleSize until free memory is at least twice the estimated decode size. Example:
     * 1000x1000 at sample 1 estimates 4,000,000 bytes, so the GC is requested below 6,000,000 free
     * and sampling rises below 8,000,000. Sample 2 divides the estimate by 4.
     */
    public static void fitSampleSize(BitmapFactory.Options options) {
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        if (getFreeMemory() < ((options.outWidth * options.outHeight * 4 / (options.inSampleSize * options.inSampleSize)) * 1.5f)) {
            System.gc();
            System.gc();
        }
        while (getFreeMemory() < ((options.outWidth * options.outHeight * 4 / (options.inSampleSize * options.inSampleSize)) * 2.0f)) {
            options.inSampleSize += 1;
        }
    }

    public static Bitmap getPlaceholder() {
        Bitmap placeHolderBitmap = BitmapFactory.decodeResource(AppContextProvider.getResources(), Assets.placeholder);
        // Falls back to a copy of the shared 1x1 bitmap, so the shared one is never handed out.
        if (placeHolderBitmap == null) {
            placeHolderBitmap = placeholderBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return placeHolderBitmap;
    }
}
