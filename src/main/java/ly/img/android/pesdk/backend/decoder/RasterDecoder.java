package ly.img.android.pesdk.backend.decoder;

import geometry.PooledRect;

import drawable.DrawableState;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Bitmap decoders: every getBitmap form goes through decodeAsBitmap, with a crop, or null for the
 * whole image, and a sample size.
 */
public abstract class RasterDecoder extends Decoder {

  public RasterDecoder() {
    super();
  }

  public RasterDecoder(Resources resources, int res) {
    super(resources, res);
  }

  public RasterDecoder(Resources res, Uri uri) {
    super(res, uri);
  }

  @Nullable
  @Override
  public Bitmap getBitmap(int width, int height, boolean noBiggerThanOriginal,
                          DrawableState state) {
    int sampleSize = calculateSampleSize(width, height, noBiggerThanOriginal);

    return decodeAsBitmap(null, sampleSize);
  }

  @Override
  public Bitmap getBitmap(RectF area, RectF canvas) {
    PooledRect imageCropPart = calculateImageSlice(area, canvas);

    // The sample size comes from the requested area, fitting inside it.
    int sampleSize = calculateSampleSize(area.width(), area.height(), true);

    Bitmap decode = decodeAsBitmap(imageCropPart, sampleSize);

    // The slice is recycled after decoding, so decodeAsBitmap must not keep it.
    imageCropPart.recycle();

    return decode;
  }

  public abstract Bitmap decodeAsBitmap(PooledRect imageCropPart, int sampleSize);

  @Override
  public Bitmap getBitmap(PooledRect area, int inSampleSize) {
    return decodeAsBitmap(area, inSampleSize);
  }

  @Override
  public boolean isVector() {
    return false;
  }

  /**
   * Calculates a in sample size for the current purpose
   *
   * @param cropWidth  The width of the area to crop
   * @param cropHeight The height of the area to crop
   * @return The sample size
   */
  private int calculateSampleSize(float cropWidth, float cropHeight,
                                  boolean noBiggerThanOriginal) {
    // the sample size never exceeds an eighth of the side lengths
    int gracefulFactor = (int) (cropHeight / 8f);
    // The cap is the shorter side divided by 8. Example: a 400x300 crop with exact sample 10.7
    // gives min(37, 10) = 10. Sides under 8 px make the cap 0, so 0 is returned.
    gracefulFactor = Math.min(gracefulFactor, (int) (cropWidth / 8f));

    return (int) Math.min(
        gracefulFactor,
        Math.max(
            1d,
            Math.floor(
                calculateExactSample(
                    cropWidth,
                    cropHeight,
                    noBiggerThanOriginal
                )
            )
        )
    );
  }

  /*
   * Calculates the slice of the image covered by the cropRect,
   * scaled by the exact sample of the image rect
   */
  public PooledRect calculateImageSlice(
      RectF imgRect,
      RectF cropRect) {
    // Moves cropRect into imgRect's coordinates, then scales it to image pixels. Example: a
    // 4000x3000 image shown at (100, 50) as 500x375 gives sample 8. Crop (200, 100, 300, 200)
    // becomes (100, 50, 200, 150), then (800, 400, 1600, 1200).
    float exactSample = calculateExactSample(
        imgRect.width(), imgRect.height(),
        true
    );

    PooledRect outImageCropPart = PooledRect.obtain(cropRect);

    outImageCropPart.offset(-imgRect.left, -imgRect.top);
    outImageCropPart.scale(exactSample);

    // The caller must recycle the returned rect.
    return outImageCropPart;
  }


}
