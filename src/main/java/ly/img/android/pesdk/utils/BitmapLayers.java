/*
 * Builds a two-layer thumbnail. renderLayers draws the first image source into a new bitmap of its
 * own size, tinted with the given colour, then draws the second source over it untinted. The two
 * sources are the only state. They are written to a Parcel and read back in the same order, first
 * then second.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A thumbnail of two image layers: the first is tinted with a colour, the second is drawn over it
 * as it is (e.g. a colour swatch and its frame).
 */
public class BitmapLayers implements Parcelable {
    private final ImageSource first;
    private final ImageSource second;

    public BitmapLayers(ImageSource first, ImageSource second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Reads the layers in the order writeToParcel writes them.
     */
    protected BitmapLayers(Parcel in) {
        first = in.readParcelable(ImageSource.class.getClassLoader());
        second = in.readParcelable(ImageSource.class.getClassLoader());
    }

    /** Both layers at the first layer's size, the first tinted with the colour. */
    public Bitmap renderLayers(int color) {
        Bitmap fill = first.getBitmap();
        Bitmap result = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps each pixel's alpha but replaces its colour with the given one, so the first
        // layer becomes a solid-colour silhouette of its shape.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(fill, 0, 0, paint);
        // The second layer is fetched with the first layer's width and height and drawn stretched
        // into the full rect, so both layers cover the same area.
        Bitmap frame = second.getBitmap(fill.getWidth(), fill.getHeight(), false);
        canvas.drawBitmap(frame, null, new android.graphics.Rect(0, 0, fill.getWidth(), fill.getHeight()), null);
        return result;
    }

    /**
     * Same result as renderLayers.
     */
    public Bitmap getColoredBitmap(int color) {
        return renderLayers(color);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(first, flags);
        dest.writeParcelable(second, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapLayers> CREATOR = new Creator<BitmapLayers>() {
        @Override
        public BitmapLayers createFromParcel(Parcel in) {
            return new BitmapLayers(in);
        }

        @Override
        public BitmapLayers[] newArray(int size) {
            return new BitmapLayers[size];
        }
    };
}
