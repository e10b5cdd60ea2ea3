/*
 * Extends the save settings with photo-only options: an EXIF mode, a JPEG quality and a way to
 * pick the export format from an ImageExportFormat.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

import exif.DefaultExifMode
import exif.ExifMode

import types.ImageExportFormat

import ly.img.android.pesdk.backend.model.constant.RevertStrategy

open class PhotoEditorSaveSettings constructor(parcel: Parcel? = null) :
    SaveSettings(parcel) {

    /**
     * Read-only, listed under no event names, and starts as a DefaultExifMode.
     */
    val exifMode: ExifMode by SettingDelegate( DefaultExifMode(), ExifMode::class.java, RevertStrategy.NONE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * Defaults to 80; no range check is applied here.
     */
    var jpegQuality: Int by SettingDelegate(80,
        Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("AbstractSaveSettings.JPEG_QUALITY"), null, null, null, null, null)

    /**
     * Stores only the format's outputFormat in the inherited exportFormat setting.
     */
    fun setImageExportFormat(imageExportFormat: ImageExportFormat) {
        exportFormat = imageExportFormat.outputFormat
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<PhotoEditorSaveSettings> =
            object :
                android.os.Parcelable.Creator<PhotoEditorSaveSettings> {
                override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)
                override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> = arrayOfNulls(size)
            }
    }
}
