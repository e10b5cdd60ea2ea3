package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.license.AppContextProvider;
import drawable.DrawableState;
import editor.model.ImageSize;
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;

/**
 * An image from a drawable resource, a Uri or the cover of an audio source. The decoder is picked
 * by the file format on first use; decoder, size and format are kept until {@link #invalidate()}.
 */
public class ImageSource implements Parcelable {

  private final int resourceId;
  @Nullable
  private final Uri uri;
  @Nullable
  private final AudioSource audioSource;

  @Nullable
  private Context context;
  @Nullable
  private Decoder decoder;
  @Nullable
  private ImageFileFormat imageFormat;

  private ImageSource(int resourceId, @Nullable Uri uri, @Nullable AudioSource audioSource) {
    this.resourceId = resourceId;
    this.uri = uri;
    this.audioSource = audioSource;
  }

  public static ImageSource create(@DrawableRes int resourceId) {
    return new ImageSource(resourceId, null, null);
  }

  public static ImageSource create(@NonNull Uri uri) {
    return new ImageSource(0, uri, null);
  }

  /** A video stands in lists as its source. */
  public static ImageSource create(@NonNull VideoSource videoSource) {
    return create(videoSource.getSourceAsUri());
  }

  public static ImageSource create(@NonNull AudioSource audioSource) {
    return new ImageSource(0, null, audioSource);
  }

  public Context getContext() {
    return context != null ? context : AppContextProvider.getContext();
  }

  public void setContext(@Nullable Context context) {
    this.context = context;
  }

  private Resources getResources() {
    return getContext().getResources();
  }

  public int getResourceId() {
    return resourceId;
  }

  public boolean hasResourceId() {
    return resourceId != 0;
  }

  /**
   * The data of the source as stored, for decoders of their own (GIF textures).
   */
  public InputStream getRawStream() throws FileNotFoundException {
    if (hasResourceId()) {
      return getResources().openRawResource(resourceId);
    }
    return Decoder.getInputStream(uri);
  }

  /**
   * The format told by the data's signature; UNSUPPORTED when it can't be read or is unknown.
   * An audio cover counts as PNG, the format it is handed on in.
   */
  public synchronized ImageFileFormat getImageFormat() {
    if (imageFormat == null) {
      if (audioSource != null) {
        imageFormat = ImageFileFormat.PNG;
      } else {
        try {
          imageFormat = ImageFileFormat.fromStream(getRawStream());
        } catch (FileNotFoundException | Resources.NotFoundException e) {
          imageFormat = ImageFileFormat.UNSUPPORTED;
        }
      }
    }
    return imageFormat;
  }

  private synchronized Decoder getDecoder() {
    if (decoder == null) {
      Resources resources = getResources();
      ImageFileFormat format = getImageFormat();
      if (audioSource != null) {
        decoder = new AudioCoverDecoder(getContext(), audioSource);
      } else if (hasResourceId()) {
        // Drawable XML (vectors, state lists) has no image signature, but the platform draws it.
        decoder = format == ImageFileFormat.GIF
            ? new GifDecoder(resources, resourceId)
            : new NativeSupportedDecoder(resources, resourceId);
      } else if (format == ImageFileFormat.GIF) {
        decoder = new GifDecoder(resources, uri);
      } else if (format == ImageFileFormat.UNSUPPORTED) {
        decoder = new NullDecoder(resources, uri);
      } else {
        decoder = new NativeSupportedDecoder(resources, uri);
      }
    }
    return decoder;
  }

  /**
   * The size of the upright image; EMPTY when it can't be decoded.
   */
  @NonNull
  public ImageSize getSize() {
    return getDecoder().getSize();
  }

  /**
   * True when the source decodes to an image with pixels.
   */
  public boolean isSupportedImage() {
    return (getImageFormat() != ImageFileFormat.UNSUPPORTED || isVector()) && !getSize().isEmpty();
  }

  public boolean isVector() {
    return getDecoder().isVector();
  }

  public boolean isStateful() {
    return getDecoder().isStateful();
  }

  public boolean isStaticImage() {
    return getImageFormat() != ImageFileFormat.GIF;
  }

  @Nullable
  public Drawable getDrawable() {
    return getDecoder().getDrawable();
  }

  /**
   * The whole image at its own size.
   */
  @Nullable
  public Bitmap getBitmap() {
    ImageSize size = getSize();
    return getBitmap(size.width, size.height, true);
  }

  @Nullable
  public Bitmap getBitmap(@NonNull DrawableState state) {
    ImageSize size = getSize();
    return getBitmap(size.width, size.height, true, state);
  }

  /**
   * @param noBiggerThanOriginal true to get no more pixels than the image has
   */
  @Nullable
  public Bitmap getBitmap(int width, int height, boolean noBiggerThanOriginal) {
    return getBitmap(width, height, noBiggerThanOriginal, null);
  }

  @Nullable
  public Bitmap getBitmap(int width, int height, boolean noBiggerThanOriginal,
                          @Nullable DrawableState state) {
    return getDecoder().getBitmap(width, height, noBiggerThanOriginal, state);
  }

  /**
   * @param area   where the whole image lies, for example on the screen
   * @param canvas the part of that to decode, in the same coordinates
   */
  @Nullable
  public Bitmap getBitmap(@NonNull RectF area, @NonNull RectF canvas) {
    return getDecoder().getBitmap(area, canvas);
  }

  /**
   * Forgets decoder, size and format, so that a changed file is read anew.
   */
  public synchronized void invalidate() {
    decoder = null;
    imageFormat = null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(resourceId);
    dest.writeParcelable(uri, flags);
    dest.writeParcelable(audioSource, flags);
  }

  public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
    @Override
    public ImageSource createFromParcel(Parcel source) {
      return new ImageSource(source.readInt(),
          source.readParcelable(Uri.class.getClassLoader()),
          source.readParcelable(AudioSource.class.getClassLoader()));
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
}
