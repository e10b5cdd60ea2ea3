package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UIConfigScreenOrientation @JvmOverloads constructor
  (parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

  /**
   * Change the screen orientation mode.
   * The mode should be one of [Mode].
   */
  var mode: Mode by SettingDelegate(
    Mode.MANIFEST,
    Mode::class.java,
    RevertStrategy.NONE,
    true,
    arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"),
    null,
    null,
    null,
    null,
    null
  )

  // javaObjectType gives the boxed Integer class, which lets the setting hold null as its default.
  internal var manifestValue: Int? by SettingDelegate(
    null,
    Int::class.javaObjectType,
    RevertStrategy.NONE,
    true,
    arrayOf<String>(),
    null,
    null,
    null,
    null,
    null
  )

  override fun clone(): Any {
    return super.clone()
  }

  /**
   *  This enum define which screen orientation is active during the roundtrip.
   *  [PORTRAIT] The screen is set to portrait,
   *  [LANDSCAPE] landscape mode.
   *  [SENSOR] The orientation follows the device sensor.
   *  [LOCKED] The current orientation is locked.
   *  [MANIFEST] The screen will be enforce as defined in the manifest.
   */
  enum class Mode(val value: Int) {
    /**
     * Each value is an ActivityInfo orientation constant, as accepted by
     * Activity.setRequestedOrientation.
     */
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    // Enforce the best Orientation from OS
    SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    // Locks the current orientation
    LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
    /**
     * MANIFEST carries SCREEN_ORIENTATION_UNSPECIFIED, so its value alone forces no orientation.
     */
    MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> =
      object : Parcelable.Creator<UIConfigScreenOrientation> {
      override fun createFromParcel(source: Parcel): UIConfigScreenOrientation {
        // A non-null Parcel makes ImglySettings restore the saved state instead of starting from
        // defaults.
        return UIConfigScreenOrientation(source)
      }

      override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
        // The Parcelable contract requires an array of the given size filled with nulls.
        return arrayOfNulls(size)
      }
    }
  }
}
