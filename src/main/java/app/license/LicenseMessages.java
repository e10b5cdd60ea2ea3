/*
 * Holds string resource ids for toasts.
 */
package app.license;

import ly.img.android.R;

/**
 * Messages that the editor shows as toasts.
 */
public abstract class LicenseMessages {
  public static final int noActivity = R.string.imgly_composition_no_picker;
  public static final int invalidVideo = R.string.imgly_composition_not_a_video;
  /**
   * These aliases reuse the same ids, so each pair of names shows one string.
   */
  public static final int ui_not_a_video = invalidVideo;
  public static final int ui_cant_open_gallery_app = noActivity;
}
