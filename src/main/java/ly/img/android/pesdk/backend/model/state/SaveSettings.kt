package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import app.license.EditorMode

import types.OutputFormat
import types.OutputMode
import types.OutputType

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

abstract class SaveSettings constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    var outputFolder: String? by SettingDelegate(
        null,
        String::class.java,
        RevertStrategy.NONE,
        true,
        emptyArray<String>(),
        null, null, null, null, null
    )

    var outputName: String? by SettingDelegate(
        null,
        String::class.java,
        RevertStrategy.NONE,
        true,
        emptyArray<String>(),
        null, null, null, null, null
    )

    var outputUri: Uri? by SettingDelegate(
        null,
        Uri::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf("AbstractSaveSettings.OUTPUT_URI"),
        null, null, null, null, null
    )
    /**
     * Public code can change the URI only through setUserOutputUri, setTempOutput or
     * setFolderAndName, which keep it in step with outputTypeValue.
     */
    private set

    var outputMode: OutputMode by SettingDelegate(
        OutputMode.EXPORT_ALWAYS,
        OutputMode::class.java,
        RevertStrategy.NONE,
        true,
        emptyArray<String>(),
        null, null, null, null, null
    )

    var exportFormat: OutputFormat by SettingDelegate(OutputFormat.AUTO, OutputFormat::class.java, RevertStrategy.NONE, true, emptyArray<String>(), null, null, null, null, null)

    var outputTypeValue: OutputType by SettingDelegate(OutputType.TEMP,
        OutputType::class.java, RevertStrategy.NONE, true, emptyArray<String>(), null, null, null, null, null)

    val outputTypeValueInternal: OutputType
        get() = outputTypeValue

    /**
     * Save settings never take part in revert.
     */
    override fun isRevertible(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Set output path and file name. Tags in the file name like `<yyyy_MM_dd_HH_mm_ss>`
     * are interpreted as [SimpleDateFormat] patterns.
     *
     * If you don't set a file name template a default one will be chosen
     * depending on the editor mode.
     *
     * @param folder     the output folder
     * @param outputFileNamePattern the output file name pattern (optional)
     */
    fun setFolderAndName(folder: String, outputFileNamePattern: String?) {
        var outputFileNamePattern = outputFileNamePattern
        if (outputFileNamePattern == null) {
            // With no pattern given, the video editor mode uses a "vid_" prefix and every other
            // mode uses "img_".
            outputFileNamePattern = if (configType == EditorMode.VESDK) {
                "vid_<yyyy_MM_dd_HH_mm_ss>"
            } else {
                "img_<yyyy_MM_dd_HH_mm_ss>"
            }
        }
        this.outputFolder = folder
        this.outputName = outputFileNamePattern
        // Clearing outputUri stops a URI from an earlier setUserOutputUri call being used with
        // gallery output.
        outputTypeValue = OutputType.GALLERY_URI
        outputUri = null
    }

    /**
     * This method defines that the output should be stored as temp output.
     */
    fun setTempOutput() {
        outputTypeValue = OutputType.TEMP
        // Clears any earlier user URI so temp output does not reuse it.
        outputUri = null
    }

    /**
     * This method defines that the output should use the specific uri
     *
     * @param outputUri a specific outputUri
     */
    fun setUserOutputUri(outputUri: Uri) {
        outputTypeValue = OutputType.USER_URI
        this.outputUri = outputUri
    }

    companion object {
        /**
         * The locale used to format the date tags of the output names.
         */
        var defaultLocale: Locale = Locale.US


        /**
         * By changing this field you can manipulate the naming template tags with your own logic.
         * By default every `<pattern>` tag is replaced by the current date formatted with that pattern.
         */
        var fileNameFormatter: (name: String) -> String = { name ->
            Regex("[<]([^<]*)[>]").replace(name) {
                if (it.groupValues.size > 1) {
                    // defaultLocale is read each time the formatter runs, so later changes to it
                    // apply to the next name.
                    SimpleDateFormat(it.groupValues[1], defaultLocale).format(Date())
                } else {
                    ""
                }
            }
        }
    }
}
