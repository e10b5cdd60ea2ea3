/*
 * Holds camera capture options as delegated settings. These are whether to open the editor after a
 * capture, a four-float background color defaulting to 0, 0, 0, 1, an optional GPS provider class,
 * and the output folder, name, uri and OutputType, which defaults to TEMP.
 * createGpsLocationProvider creates the configured provider class by reflection, and validate
 * rejects a USER_URI output that has no uri. isValid is always false here.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import camera.GpsLocationProvider
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import types.OutputType

/**
 * This class holds the settings of the camera.
 */
open class CameraSettings : ImglySettings {

    open val doOpenEditorAfterCapture: Boolean by SettingDelegate<Boolean>(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val backgroundColor: FloatArray by SettingDelegate<FloatArray>(floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val gpsLocationProviderClass: Class<*>? by SettingDelegate<Class<*>?>(null, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)


    fun createGpsLocationProvider(): GpsLocationProvider? {
        // The property is copied to a local because a delegated property cannot be smart-cast
        // after the null check.
        val gpsLocationProviderClass = gpsLocationProviderClass
        if (gpsLocationProviderClass != null) {
            try {

                // This needs an accessible no-argument constructor. A class that is not a
                // GpsLocationProvider causes a ClassCastException, which the catches below do not
                // handle.
                return gpsLocationProviderClass.newInstance() as GpsLocationProvider
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        // This is reached when no class is set, or after an instantiation or access failure whose
        // stack trace was printed.
        return null
    }

    val outputFolder: String? by SettingDelegate<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val outputName: String? by SettingDelegate<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val outputUri: Uri? by SettingDelegate<Uri?>(null, Uri::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val outputType: OutputType by SettingDelegate<OutputType>(OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)


    override fun isValid(): Boolean = false

    /** Throws when the settings can't be used: an output to the host's uri needs that uri. */
    fun validate() {
        // For example, USER_URI with a null outputUri throws, while TEMP with a null uri passes.
        if (outputType == OutputType.USER_URI && outputUri == null) throw IllegalStateException("CameraSettings: the output type USER_URI needs an outputUri")
    }


    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * The no-argument constructor passes a null Parcel to the parcel constructor.
     */
    constructor() : this(null)

    constructor(source: Parcel?) : super(source)


    companion object {


        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // machinery looks for it when rebuilding CameraSettings.
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel): CameraSettings {
                return CameraSettings(source)
            }

            override fun newArray(size: Int): Array<CameraSettings?> {
                return arrayOfNulls<CameraSettings>(size)
            }
        }
    }

}
