/*
 * Keeps fifteen float adjustments, each a delegated setting snapshotted by reference, whose change
 * sends the event in its array: thirteen share PREVIEW_DIRTY, while clarity and sharpness send
 * their own. The get/set pairs clamp before storing; the backing ...Value properties are public,
 * so writing them directly skips the clamp. hasAdjustments and reset both work on the backing
 * properties, but only reset covers clarity and sharpness. CREATOR rebuilds the settings from a
 * Parcel through the constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ClampUtils

/**
 * The colour adjustments of the image. Each value is an offset from neutral 0, except gamma, a
 * factor with neutral 1. The adjust operation renders the values that send PREVIEW_DIRTY;
 * clarity and sharpness have operations of their own (CLARITY, SHARPNESS).
 */
open class ColorAdjustmentSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Offsets start at 0, so a fresh instance is neutral; writing this property directly skips the
     * -1..1 clamp of setBrightness.
     */
    var brightnessValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var contrastValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var saturationValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var shadowsValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var highlightsValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var exposureValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    /**
     * Gamma is a factor, so its neutral default is 1 rather than 0, and hasAdjustments and reset
     * test for and restore 1 to match.
     */
    var gammaValue: Float by Setting(1f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var temperatureValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var tintValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var whitesValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var blacksValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var fadeValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    var vignetteValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(PREVIEW_DIRTY))
    /**
     * Clarity and sharpness send CLARITY and SHARPNESS instead of PREVIEW_DIRTY, so only listeners
     * of those events hear of their changes.
     */
    var clarityValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(CLARITY))
    var sharpnessValue: Float by Setting(0f, RevertStrategy.PRIMITIVE, arrayOf(SHARPNESS))

    // The panel and the file reader double positive contrast, saturation and clarity, so those
    // reach 2; gamma runs from 0.5 to 2; every other value stays within -1..1.
    fun getBrightness() = brightnessValue
    fun setBrightness(value: Float) { brightnessValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getContrast() = contrastValue
    /**
     * Negative contrast stops at -1 but positive contrast goes to 2: setContrast(3f) stores 2f and
     * setContrast(-1.5f) stores -1f.
     */
    fun setContrast(value: Float) { contrastValue = ClampUtils.clampFloat(value, -1f, 2f) }
    fun getSaturation() = saturationValue
    fun setSaturation(value: Float) { saturationValue = ClampUtils.clampFloat(value, -1f, 2f) }
    fun getShadows() = shadowsValue
    fun setShadows(value: Float) { shadowsValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getHighlights() = highlightsValue
    fun setHighlights(value: Float) { highlightsValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getExposure() = exposureValue
    fun setExposure(value: Float) { exposureValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getGamma() = gammaValue
    /**
     * Gamma never drops below 0.5, so a factor of 0 cannot be stored: setGamma(0.2f) stores 0.5f,
     * setGamma(1f) keeps neutral.
     */
    fun setGamma(value: Float) { gammaValue = ClampUtils.clampFloat(value, 0.5f, 2f) }
    fun getTemperature() = temperatureValue
    fun setTemperature(value: Float) { temperatureValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getTint() = tintValue
    fun setTint(value: Float) { tintValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getWhites() = whitesValue
    fun setWhites(value: Float) { whitesValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getBlacks() = blacksValue
    fun setBlacks(value: Float) { blacksValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getFade() = fadeValue
    fun setFade(value: Float) { fadeValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getVignette() = vignetteValue
    fun setVignette(value: Float) { vignetteValue = ClampUtils.clampFloat(value, -1f, 1f) }
    fun getClarity() = clarityValue
    /**
     * Clarity is clamped to -2..2 on both sides: setClarity(-3f) stores -2f, setClarity(1.5f)
     * keeps 1.5f.
     */
    fun setClarity(value: Float) { clarityValue = ClampUtils.clampFloat(value, -2f, 2f) }
    fun getSharpness() = sharpnessValue
    fun setSharpness(value: Float) { sharpnessValue = ClampUtils.clampFloat(value, -1f, 1f) }

    /** Whether any value that the adjust program renders differs from neutral. */
    fun hasAdjustments(): Boolean =
        brightnessValue != 0f || contrastValue != 0f || saturationValue != 0f || shadowsValue != 0f ||
            highlightsValue != 0f || exposureValue != 0f || gammaValue != 1f || temperatureValue != 0f ||
            tintValue != 0f || whitesValue != 0f || blacksValue != 0f || fadeValue != 0f || vignetteValue != 0f

    /** Sets every adjustment back to neutral. */
    fun reset() {
        // Assigns the backing properties rather than the clamping setters; unlike hasAdjustments,
        // this also zeroes clarity and sharpness.
        brightnessValue = 0f
        contrastValue = 0f
        saturationValue = 0f
        shadowsValue = 0f
        highlightsValue = 0f
        exposureValue = 0f
        // Gamma's neutral is 1, so setting it to 0 here would leave hasAdjustments returning true
        // after a reset.
        gammaValue = 1f
        temperatureValue = 0f
        tintValue = 0f
        whitesValue = 0f
        blacksValue = 0f
        fadeValue = 0f
        vignetteValue = 0f
        clarityValue = 0f
        sharpnessValue = 0f
    }

    override fun clone(): Any = super.clone()

    companion object {
        // The event names listed in the delegates' arrays; listeners match on these strings to
        // hear of changes that affect the preview, clarity or sharpness.
        const val PREVIEW_DIRTY = "ColorAdjustmentSettings.PREVIEW_DIRTY"
        const val CLARITY = "ColorAdjustmentSettings.CLARITY"
        const val SHARPNESS = "ColorAdjustmentSettings.SHARPNESS"

        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            // Rebuilds an instance by passing the parcel to the constructor.
            override fun createFromParcel(source: Parcel) = ColorAdjustmentSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorAdjustmentSettings>(size)
        }
    }
}
