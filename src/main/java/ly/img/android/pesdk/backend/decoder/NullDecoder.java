/*
 * A decoder that yields nothing: every bitmap and drawable request returns null, its size is
 * ImageSize.EMPTY and it is not vector. It keeps the resource and uri constructors so it can be
 * built wherever a decoder is required.
 */
package ly.img.android.pesdk.backend.decoder;

import editor.model.ImageSize;

import geometry.PooledRect;

import drawable.DrawableState;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class NullDecoder extends Decoder {

  @Keep
  public NullDecoder(Resources resources, int res) {
    super(resources, res);
  }

  @Keep
  public NullDecoder(Resources resources, Uri uri) {
    // The uri is still stored, so the base class getUri and getInputStream keep working even
    // though nothing is decoded here.
    super(resources, uri);
  }

  @Nullable
  @Override
  public Bitmap getBitmap(PooledRect area, int inSampleSize) {
    return null;
  }

  @Nullable
  @Override
  public Bitmap getBitmap(RectF area, RectF canvas) {
    return null;
  }

  @Nullable
  @Override
  public Bitmap getBitmap(int canvasWidth, int canvasHeight,
                          boolean noBiggerThanOriginal,
                          DrawableState state) {
    return null;
  }

  @Override
  public ImageSize decodeSize() {
    // Returned through the base class getSize, which caches it like any decoded size.
    return ImageSize.EMPTY;
  }

  @Nullable
  @Override
  public Drawable getDrawable() {
    return null;
  }

  @Override
  public boolean isVector() {
    return false;
  }
}
