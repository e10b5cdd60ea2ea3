package res;

import ly.img.android.R;

/**
 * Handle images of the audio play window (placeholders, see res/drawable).
 */
public abstract class AudioIcons {
  public static final int LEFT_HANDLE = R.drawable.imgly_audio_handle_left;
  public static final int RIGHT_HANDLE = R.drawable.imgly_audio_handle_right;
}
