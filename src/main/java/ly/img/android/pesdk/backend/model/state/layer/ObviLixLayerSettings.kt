/*
 * Holds the editable settings of one ObviLix layer (size, relative padding, inversion, config,
 * text, seed and color), stored on top of the position, rotation and color-filter state inherited
 * from SpriteLayerSettings. Setters assign the backing property and then call dirty with keys
 * prefixed "ObviLixLayerSettings.", the same prefix that replacePropertyKey adds to generic sprite
 * events. Size is read through an optional scale factor and clamped against shared companion
 * bounds for reset. createLayer hands these settings to a StickerRenderer and needs a state
 * handler to be attached first.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.license.ToolType
import ly.img.android.pesdk.backend.layer.StickerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerEventListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import obvilix.ObviLix
import ly.img.android.pesdk.utils.ClampUtils as MathUtils

open class ObviLixLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    /**
     * Goes through the primary constructor with a null parcel, so every other setting starts at
     * its default.
     */
    @Keep
    constructor(stickerConfig: ObviLix) : this() {
        // The config is assigned without dispatching ObviLixLayerSettings.CONFIG.
        stickerConfigValue = stickerConfig
    }

    var sizeValue: Double by SettingDelegate(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var padding: Double by SettingDelegate(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.PADDING"),
        null, null, null, null, null
    )

    var isObviLixInverted: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var stickerConfigValue: ObviLix? by SettingDelegate(
        null, ObviLix::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    var text: String by SettingDelegate(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The default comes from the clock when the instance is built, so separately created layers
     * get different seeds.
     */
    var seed: Long by SettingDelegate(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    var color: Int by SettingDelegate(
        -1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.COLOR"),
        null, null, null, null, null
    )

    /**
     * Negative means unset; getSize and isSizeScaleFactorUnset both treat any value below zero
     * that way.
     */
    private var scaleFactor = -1.0

    fun supportsRemoveColorPostRendering(): Boolean {
        return true
    }

    // region Getter/Setter

    /** Padding relative to the current size value. */
    fun getAbsolutePadding(): Double {
        return padding * sizeValue
    }

    fun setAbsolutePadding(absolutePadding: Double) {
        // Stores padding relative to size, so a later size change scales the absolute padding; for
        // example, 0.075 at size 0.75 stores 0.1. A size of zero gives an infinite or NaN result
        // rather than an exception.
        padding = absolutePadding / sizeValue
    }

    /** Returns the size, scaled down by the size scale factor if one below 1 is set. */
    fun getSize(): Double {
        // With sizeValue 0.75, a factor of 0.5 gives 0.375, while a factor of 2.0 or the unset
        // value -1.0 both give 0.75.
        return if (scaleFactor < 0.0) sizeValue else if (scaleFactor < 1.0) sizeValue * scaleFactor else sizeValue
    }

    fun setSizeScaleFactor(scaleFactor: Double) {
        this.scaleFactor = scaleFactor
    }

    fun isSizeScaleFactorUnset() = scaleFactor < 0.0

    /**
     * Reading this before a config is set throws a NullPointerException because of the non-null
     * assertion.
     */
    var stickerConfig: ObviLix
        get() = stickerConfigValue!!
        set(value) {
            stickerConfigValue = value
            dirty("ObviLixLayerSettings.CONFIG")
        }

    fun setSeed(localSeed: Long?) {
        // A null argument throws here, before the SEED event is sent.
        seed = localSeed!!
        dirty("ObviLixLayerSettings.SEED")
    }

    fun setScale(localScale: Double) {
        sizeValue = localScale
        // Calls dirty directly with only the prefixed keys, unlike dispatchLayerEvent, which also
        // sends the generic key.
        dirty("ObviLixLayerSettings.SpriteLayer.POSITION")
        dirty("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    /**
     * Uses the companion minSizeValue and maxSizeValue, so changing those affects every instance.
     */
    fun getSizeForReset() = MathUtils.clamp(sizeValue, minSizeValue, maxSizeValue)

    fun setStaticInvert(invert: Boolean) {
        isObviLixInverted = invert
        dirty("ObviLixLayerSettings.INVERT")
    }

    fun isInvertedStatic(): Boolean {
        return isObviLixInverted
    }

    /**
     * Marks the position as set, so hasInitialPosition() returns true. The size is stored without
     * clamping, and this is returned for chaining.
     */
    open fun setPlacement(x: Double, y: Double, rotation: Float, size: Double): ObviLixLayerSettings {
        hasInitialPosition = true
        normalizedXValue = x
        normalizedYValue = y
        sizeValue = size
        rotationValue = rotation
        dirty("ObviLixLayerSettings.SpriteLayer.POSITION")
        dirty("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    fun getInitRequirements(): Boolean = hasConfigFlag(ToolType.TEXT_DESIGN)

    override fun getLayerName(): String {
        return "imgly_tool_text_design_options"
    }

    override fun createLayer(): LayerEventListener {
        // Throws if the settings are not yet attached to a state handler.
        val stateHandler = getStateHandler()!!
        return StickerRenderer(stateHandler, this)
    }

    override fun isInteractive() = false

    fun getZoomTapOptimisation(): Float {
        return 1f
    }

    fun isFlippable(): Boolean {
        return false
    }

    fun getMinResolution(): Int? {
        return 12
    }

    // endregion

    // region Overriding methods

    override fun replacePropertyKey(propertyKey: String): String {
        // The result never equals the input, so dispatchLayerEvent always sends both keys. For
        // example, "SpriteLayer.POSITION" becomes "ObviLixLayerSettings.SpriteLayer.POSITION".
        return "ObviLixLayerSettings.$propertyKey"
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixLayerSettings> = object : Parcelable.Creator<ObviLixLayerSettings> {
            // The parcel reaches SpriteLayerSettings through the primary constructor.
            override fun createFromParcel(source: Parcel) = ObviLixLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<ObviLixLayerSettings>(size)
        }

        @JvmField
        var minSizeValue = 0.05

        @JvmField
        var maxSizeValue = 2.5
    }

    // endregion
}
