/*
 * State of the color pipette: a picked position, a sampled color, a target color, and a smoothed
 * color that eases toward the target. The sampled pixel patch is double-buffered as bitmaps.
 * setSampleImage fills the spare bitmap and swaps it in; readers call getLatestBitmap and must
 * later call unlockReadBitmap. applySampleColor feeds the sampled center pixel into
 * updateTargetColor, which blends, announces changes through notifyStateChanged and reschedules
 * the smoothing ticker.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.base.LayerEventListener;
import ly.img.android.pesdk.utils.PreviewPopup;

public class ColorPipetteState extends AbsUILayerState implements PreviewPopup.PopupListener {

  /**
   * Each update moves the smoothed color 1/smoothFactor of the way toward the target; the value
   * also sets the ticker delay.
   */
  public static int smoothFactor = 10;

  /**
   * Starts true so the first consumeReset succeeds; requestReset sets it again.
   */
  public final AtomicBoolean pendingReset = new AtomicBoolean(true);

  public float positionX = -1;
  public float positionY = -1;

  public int targetColor = Color.TRANSPARENT;
  public int smoothColor = Color.TRANSPARENT;
  public int sampledColor = Color.TRANSPARENT;

  /**
   * writeLock serialises producers in setSampleImage, and readLock guards the latest/spare swap
   * against readers holding the latest bitmap.
   */
  public final Lock writeLock = new ReentrantLock();
  public final Lock readLock = new ReentrantLock();

  public Bitmap latestBitmap = null;
  public Bitmap spareBitmap = null;

  public final PreviewPopup smoothingTicker
      = new PreviewPopup(null).setListener(this);

  public ColorPipetteState() {
    super();
  }

  @Override
  public LayerEventListener createLayer() {
    return new ColorPipetteLayer(getStateHandler());
  }

  @Override
  public String getLayerName() {
    return null;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public boolean isInteractive() {
    return true;
  }

  @Override
  public Integer getCategoryId() {
    return 2;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public ColorPipetteState(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<ColorPipetteState> CREATOR
      = new Parcelable.Creator<ColorPipetteState>() {
    @Override
    public ColorPipetteState createFromParcel(Parcel in) {
      return new ColorPipetteState(in);
    }

    @Override
    public ColorPipetteState[] newArray(int size) {
      return new ColorPipetteState[size];
    }
  };

  public boolean consumeReset() {
    // Atomic test-and-clear: only one caller sees true for each requested reset.
    return pendingReset.compareAndSet(true, false);
  }

  public void updateTargetColor(int color) {
    // force a fully opaque alpha channel
    color |= 0xff << 24;

    int s_a = Color.alpha(smoothColor);
    int t_a = Color.alpha(color);
    int s_r = Color.red(smoothColor);
    int t_r = Color.red(color);
    int s_g = Color.green(smoothColor);
    int t_g = Color.green(color);
    int s_b = Color.blue(smoothColor);
    int t_b = Color.blue(color);

    // Example with smoothFactor 10: a = 0.1 and ia = 0.9. A smoothed red of 0 moving toward a
    // target of 200 gives round(0*0.9 + 200*0.1) = 20, then 38 on the next call.
    float a = 1f / smoothFactor;
    float ia = 1 - a;

    // Only alpha gets the +0.001 before rounding; the color channels round their plain weighted
    // sums.
    final int color2 = Color.argb(
        Math.round((s_a * ia) + (t_a * a) + 0.001f),
        Math.round((s_r * ia) + (t_r * a)),
        Math.round((s_g * ia) + (t_g * a)),
        Math.round((s_b * ia) + (t_b * a))
    );

    this.smoothColor = color2;
    // COLOR fires only when the opaque target actually changes.
    if (targetColor != color) {
      targetColor = color;
      notifyStateChanged("ColorPipetteState.COLOR");
    }
    // SMOOTH_COLOR fires while the new smoothed value still differs from the target, that is,
    // until the easing has converged.
    if (color != color2) {
      notifyStateChanged("ColorPipetteState.SMOOTH_COLOR");
    }

    // Integer arithmetic: with smoothFactor 10 the delay is 10*1000/60 = 166.
    smoothingTicker.schedule(smoothFactor * 1000 / 60);
  }

  public int getTargetColor() {
    return targetColor;
  }

  public void requestReset() {
    pendingReset.set(true);
  }


  public void setPosition(float positionX, float positionY) {
    // Negative coordinates are clamped to 0.
    this.positionX = Math.max(positionX, 0);
    this.positionY = Math.max(positionY, 0);
    notifyStateChanged("ColorPipetteState.POSITION");
  }

  public float getPositionX() {
    return positionX;
  }

  public float getPositionY() {
    return positionY;
  }

  public int getSmoothColor() {
    return smoothColor;
  }

  public boolean hasPosition() {
    // Requires both coordinates to be strictly positive, so the initial -1 and a clamped 0 both
    // read as no position.
    return positionX > 0 && positionY > 0;
  }

  /**
   * Reuses spareBitmap when its size matches w×h, otherwise allocates a new ARGB_8888 bitmap.
   * sampleArray must hold w*h pixels row by row with stride w.
   */
  public void setSampleImage(int[] sampleArray, int w, int h) {
    writeLock.lock();
    Bitmap bitmap = spareBitmap;
    if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    // Takes the center element: for a 3×3 patch of 9 values, index (9-1)/2 = 4.
    sampledColor = sampleArray[(sampleArray.length - 1) / 2];
    bitmap.setPixels(sampleArray, 0, w, 0, 0, w, h);

    // The swap waits for any reader still holding the lock from getLatestBitmap, so a bitmap in
    // use is not turned into the spare and overwritten. The old latest bitmap becomes the next
    // spare.
    readLock.lock();
    spareBitmap = latestBitmap;
    latestBitmap = bitmap;
    readLock.unlock();
    writeLock.unlock();
  }

  public void applySampleColor() {
    updateTargetColor(sampledColor);
  }

  // Keeps the read lock held until unlockReadBitmap() is called.
  public Bitmap getLatestBitmap() {
    readLock.lock();
    return latestBitmap;
  }

  /**
   * Must pair with each getLatestBitmap call; ReentrantLock throws if the current thread does not
   * hold the lock.
   */
  public void unlockReadBitmap() {
    readLock.unlock();
  }

  /**
   * Skips the easing: the smoothed color jumps straight to the target.
   */
  public void snapToTarget() {
    smoothColor = targetColor;
    notifyStateChanged("ColorPipetteState.SMOOTH_COLOR");
  }

  @Override
  public void onStateChanged(Enum key) {
    // Acts only while this entry is the list's current layer; it then snaps the smoothed color to
    // the target and announces COLOR.
    if (isActiveLayer()) {
      smoothColor = targetColor;
      notifyStateChanged("ColorPipetteState.COLOR");
    }
  }
}
