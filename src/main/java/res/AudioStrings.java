/*
 * Maps each text of the audio overlay tool to its Android string resource id, so callers take the
 * id from one named field instead of referring to R directly.
 */
package res;

import ly.img.android.R;

/**
 * Strings of the audio overlay tool.
 */
public abstract class AudioStrings {
  public static final int titleArtistFormat = R.string.imgly_audio_title_artist;
  public static final int sliderLabelNeutral = R.string.imgly_audio_volume_neutral;
  public static final int sliderLabelNegative = R.string.imgly_audio_volume_negative;
  public static final int sliderLabelPositive = R.string.imgly_audio_volume_positive;
  public static final int durationFormat = R.string.imgly_audio_duration;
}
