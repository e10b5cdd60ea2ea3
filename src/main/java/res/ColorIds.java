/*
 * Collects string and colour resource ids for progress texts, alert and dialog texts, storage
 * permission prompts, exit confirmations, the speech bubble and undo and redo labels, one resource
 * per field. Despite the class name, most fields are string ids, and only the two speech bubble
 * fields are colour ids.
 */
package res;

import ly.img.android.R;

/**
 * Texts and colours of the editor's widgets (the callers keep texts here too).
 */
public abstract class ColorIds {
  /**
   * These three progress texts are separate resources, so editing the exporting format leaves the
   * plain exporting and loading texts as they are.
   */
  public static final int EXPORTING_PROGRESS_FORMAT = R.string.imgly_progress_exporting_format;
  public static final int EXPORTING_TEXT = R.string.imgly_progress_exporting;
  public static final int LOADING_TEXT = R.string.imgly_progress_loading;
  /**
   * The too-short video texts come as an alert pair and a dialog pair with their own resources, so
   * editing one pair does not change the other.
   */
  public static final int titleVideoTooShortAlert = R.string.imgly_video_too_short_alert_title;
  public static final int textVideoTooShortAlert = R.string.imgly_video_too_short_alert_text;
  public static final int titleSomethingWentWrongAlert = R.string.imgly_something_went_wrong_title;
  public static final int textSomethingWentWrongAlert = R.string.imgly_something_went_wrong_text;
  public static final int titleVideoTooShortDialog = R.string.imgly_video_too_short_dialog_title;
  public static final int textVideoTooShortDialog = R.string.imgly_video_too_short_dialog_text;
  public static final int buttonVideoTooShortConfirm = R.string.imgly_video_too_short_dialog_confirm;
  public static final int buttonVideoTooShortCancel = R.string.imgly_video_too_short_dialog_cancel;
  public static final int textStoragePermissionToast = R.string.imgly_storage_permission_toast;
  public static final int titleStoragePermission = R.string.imgly_storage_permission_title;
  public static final int textStoragePermission = R.string.imgly_storage_permission_text;
  public static final int buttonStoragePermissionSettings = R.string.imgly_storage_permission_settings;
  public static final int buttonStoragePermissionCancel = R.string.imgly_storage_permission_cancel;
  public static final int textExitConfirmImage = R.string.imgly_exit_confirm_image;
  public static final int textExitConfirmVideo = R.string.imgly_exit_confirm_video;
  /**
   * These are colour resource ids, not strings; resolve them with a colour lookup such as
   * getColor, not getString.
   */
  public static final int speechBubbleBackground = R.color.imgly_speech_bubble_background;
  public static final int speechBubbleText = R.color.imgly_speech_bubble_text;
  public static final int adjustColor = R.string.imgly_option_color;
  /**
   * optionName11 and option9 both point at the undo label, and optionName12 and option8 at the
   * redo label; retargeting one field does not move its twin.
   */
  public static final int optionName11 = R.string.imgly_button_undo;
  public static final int optionName12 = R.string.imgly_button_redo;
  public static final int option8 = R.string.imgly_button_redo;
  public static final int option9 = R.string.imgly_button_undo;
}
