package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import export.Layer
import editor.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings to configure how the video is exported.
 */
open class VideoEditorSaveSettings : SaveSettings {

  /**
   * Used to define a fixed bit rate of the output video. The default is _-1_.
   */
  var bitRate by SettingDelegate(-1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The bits per pixel used to calculate the bit rate of the output.
   */
  var bitsPerPixel by SettingDelegate(null as Float?, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The size of the output video.
   */
  var exportSize by SettingDelegate(DEFAULT_EXPORT_SIZE, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Set the I-frame-interval in seconds. Default is 2.
   */
  var iFrameIntervalInSeconds by SettingDelegate(2, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Set to true to allow fast trimming.
   */
  var allowFastTrim by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  var allowOrientationMatrixMetadata by SettingDelegate(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * The frame rate of the output video, -1 by default.
   */
  val exportFrameRate by SettingDelegate(-1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Set the export format.
   *
   * @param exportFormat the new format for the export
   */
  fun setExportFormat(exportFormat: Layer) {
    // Only the format of the layer is passed on.
    this.exportFormat = exportFormat.format
  }

  /**
   * Clones the [VideoEditorSaveSettings] object into an new object
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  companion object {

    /**
     * The default export size: none, the video keeps its own size.
     */
    @JvmField
    val DEFAULT_EXPORT_SIZE: ImageSize = ImageSize.EMPTY

    /**
     * Default reference to CREATOR Object required for implementing [Parcelable].
     * @see Parcelable
     */
    @JvmField
    val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
      // Parcelable requires a static field named CREATOR. @JvmField exposes it as a static field.
      override fun createFromParcel(source: Parcel): VideoEditorSaveSettings = VideoEditorSaveSettings(source)
      override fun newArray(size: Int): kotlin.Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
    }

  }
}
