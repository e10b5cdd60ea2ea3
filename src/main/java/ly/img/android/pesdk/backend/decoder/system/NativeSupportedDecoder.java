package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import drawable.DrawableState;
import editor.model.ImageSize;
import geometry.PooledRect;
import ly.img.android.pesdk.backend.decoder.RasterDecoder;
import ly.img.android.pesdk.utils.BitmapUtils;

/**
 * Decodes what the platform decodes itself: bitmap files and resources through BitmapFactory
 * (a crop through BitmapRegionDecoder), and drawable resources that are no bitmap, such as vector
 * or state-list XML, by drawing them at the requested size.
 */
@Keep
public class NativeSupportedDecoder extends RasterDecoder {

  @Nullable
  private Drawable resourceDrawable;

  @Keep
  public NativeSupportedDecoder(Resources resources, int res) {
    super(resources, res);
  }

  @Keep
  public NativeSupportedDecoder(Resources res, Uri uri) {
    super(res, uri);
  }

  /**
   * The drawable of a resource source, null for a Uri source.
   */
  @Nullable
  private Drawable getResourceDrawable() {
    if (sourceType != SOURCE.RESOURCE) {
      return null;
    }
    if (resourceDrawable == null) {
      resourceDrawable = getResources().getDrawable(resourceId, null);
    }
    return resourceDrawable;
  }

  @Override
  public boolean isVector() {
    Drawable drawable = getResourceDrawable();
    return drawable != null && !(drawable instanceof BitmapDrawable);
  }

  @Override
  public boolean isStateful() {
    Drawable drawable = getResourceDrawable();
    return drawable != null && drawable.isStateful();
  }

  @Override
  public int getRotation() {
    return getSize().getRotation();
  }

  @Override
  public ImageSize decodeSize() {
    if (isVector()) {
      Drawable drawable = getResourceDrawable();
      return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    int rotation = 0;
    try {
      try (InputStream stream = getInputStream()) {
        BitmapFactory.decodeStream(stream, null, options);
      }
      if (options.outWidth > 0 && options.outHeight > 0) {
        try (InputStream stream = getInputStream()) {
          rotation = BitmapUtils.getStreamRotation(stream);
        }
      }
    } catch (IOException e) {
      return ImageSize.EMPTY;
    }
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return ImageSize.EMPTY;
    }
    return new ImageSize(options.outWidth, options.outHeight, rotation);
  }

  /**
   * @param imageCropPart the part to decode in pixels of the upright image, or null for all of
   *                      it
   * @return the upright bitmap, or null when the source can't be decoded
   */
  @Override
  public Bitmap decodeAsBitmap(@Nullable PooledRect imageCropPart, int sampleSize) {
    ImageSize size = getSize();
    if (size.isEmpty()) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = Math.max(1, sampleSize);
    Bitmap bitmap = null;
    try (InputStream stream = getInputStream()) {
      if (imageCropPart == null) {
        bitmap = BitmapFactory.decodeStream(stream, null, options);
      } else {
        Rect region = uprightToStored(imageCropPart, size);
        if (region.intersect(0, 0, size.getRealWidth(), size.getRealHeight())) {
          BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(stream, false);
          try {
            bitmap = regionDecoder.decodeRegion(region, options);
          } finally {
            regionDecoder.recycle();
          }
        }
      }
    } catch (IOException e) {
      return null;
    }
    if (bitmap != null && size.getRotation() != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(size.getRotation());
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    return bitmap;
  }

  /**
   * Maps a rect of the upright image onto the stored pixels, which are turned by the rotation.
   */
  private static Rect uprightToStored(PooledRect upright, ImageSize size) {
    float[] corners = {upright.left, upright.top, upright.right, upright.bottom};
    Matrix matrix = new Matrix();
    matrix.postRotate(-size.getRotation());
    matrix.mapPoints(corners);
    // The rotation about the origin moves the image out of the positive quarter; move it back.
    float[] origin = {0, 0, size.width, size.height};
    matrix.mapPoints(origin);
    float dx = -Math.min(origin[0], origin[2]);
    float dy = -Math.min(origin[1], origin[3]);
    return new Rect(
        Math.round(Math.min(corners[0], corners[2]) + dx), Math.round(Math.min(corners[1], corners[3]) + dy),
        Math.round(Math.max(corners[0], corners[2]) + dx), Math.round(Math.max(corners[1], corners[3]) + dy));
  }

  @Nullable
  @Override
  public Bitmap getBitmap(int width, int height, boolean noBiggerThanOriginal,
                          @Nullable DrawableState state) {
    if (!isVector()) {
      return super.getBitmap(width, height, noBiggerThanOriginal, state);
    }
    Drawable drawable = getResourceDrawable().mutate();
    ImageSize size = getSize();
    if (noBiggerThanOriginal && !size.isEmpty()) {
      float scale = Math.min(1f, Math.min(width / (float) size.width, height / (float) size.height));
      width = Math.round(size.width * scale);
      height = Math.round(size.height * scale);
    }
    if (width <= 0 || height <= 0) {
      return null;
    }
    if (state != null) {
      drawable.setState(state.getStateSet());
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Nullable
  @Override
  public Drawable getDrawable() {
    Drawable drawable = getResourceDrawable();
    if (drawable != null) {
      return drawable;
    }
    ImageSize size = getSize();
    Bitmap bitmap = getBitmap(size.width, size.height, true, null);
    return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
  }
}
