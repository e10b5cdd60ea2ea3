package ly.img.android.pesdk.backend.model.state.layer

import assets.TextStyle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.license.ToolType
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ClampUtils as NumberUtils

open class TextLayerSettings : SpriteLayerSettings {

    /**
     * Default 0.05 lies inside the minScale..maxScale range, so clampedTextSize returns it
     * unchanged until minScale or maxScale is changed.
     */
    var stickerTextSizeValue: Double by SettingDelegate(
        0.05,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    var stickerWidthValue: Double by SettingDelegate(
        -1.0,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    var stickerConfig: TextStyle by SettingDelegate(
        TextStyle.NO_CONFIG,
        TextStyle::class.java,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf("TextLayerSettings.CONFIG"),
        null,
        null,
        null,
        null,
        null
    )


    /**
     * Clamps on every read, so changes to minScale or maxScale apply to existing layers without
     * rewriting the stored value.
     */
    val clampedTextSize
        get() = ClampUtils.clampDouble(stickerTextSizeValue, minScale, maxScale)

    /**
     * Writing stickerWidthValue directly skips both notifications below, so renderers are not told
     * that the bounds moved.
     */
    var stickerWidth: Double
        get() = stickerWidthValue
        set(value) {
            stickerWidthValue = value
            notifyStateChanged("TextLayerSettings.BOUNDING_BOX")
            notifyStateChanged("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        }

    @Keep
    /**
     * Creates new text layer settings.
     */
    constructor() : this(null as Parcel?)

    @Keep
    /**
     * Creates new text layer settings.
     * @param stickerConfig the style configuration that should be used in the layer
     */
    constructor(stickerConfig: TextStyle) : this(null as Parcel?) {
        this.stickerConfig = stickerConfig
    }

    @Keep
    /**
     * Used for restoring from a parcel.
     */
    constructor(parcel: Parcel?) : super(parcel)

    open fun notifyConfigChanged() {
        notifyStateChanged("TextLayerSettings.CONFIG")
    }

    override fun createLayer(): TextLayer {
        return TextLayer(stateHandler!!, this)
    }

    /**
     * The name of the layer.
     */
    override fun getLayerName(): String = "imgly_tool_text_options"

    /**
     * The preferred scale of the layer.
     */
    override fun getPreferredScale(): Float = 1F

    /**
     * Final so that subclasses cannot change which config flag marks a text layer.
     */
    fun isTextLayer(): Boolean = hasConfigFlag(ToolType.TEXT)

    override fun isInteractive(): Boolean = false

    override fun getCategoryId(): Int? = 12

    /**
     * Sets position, rotation, text size and text width of the layer.
     *
     * @param normalizedX       The normalized horizontal position.
     * @param normalizedY       The normalized vertical position.
     * @param rotationInDegrees The rotation around the center.
     * @param textSize          The text size of the text in the sticker
     * @param textWidth         The width of the text in the sticker
     * @return this settings instance
     */
    open fun applyTransform(
        normalizedX: Double,
        normalizedY: Double,
        rotationInDegrees: Float,
        textSize: Double,
        textWidth: Double
    ) = apply {

        // Marks the layer as placed, so it keeps these coordinates instead of a default position.
        hasInitialPosition = true
        normalizedXValue = normalizedX
        normalizedYValue = normalizedY
        rotationValue = rotationInDegrees

        // An equal size is stored as given, without clamping or a TEXT_SIZE event.
        if (stickerTextSizeValue != textSize) {
            stickerTextSizeValue = NumberUtils.clampDouble(textSize, minScale, maxScale)
            notifyStateChanged("TextLayerSettings.TEXT_SIZE")
        }
        // Scales the width by however much the clamp shrank or grew the size, keeping the text's
        // shape. Example: textSize 2.0 is clamped to maxScale 1.5, so a width of 0.8 becomes 0.8 *
        // (1.5 / 2.0) = 0.6.
        stickerWidthValue = textWidth * (stickerTextSizeValue / textSize)

        notifyStateChanged("TextLayerSettings.SpriteLayer.POSITION")
        notifyStateChanged("TextLayerSettings.BOUNDING_BOX")

        notifyStateChanged("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    /**
     * Checks if the Layer has the mandatory settings to be displayed.
     *
     * @return always true
     */
    override fun isValid(): Boolean {
        return true
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Prefixes an event name with the name of this settings class.
     */
    override fun replacePropertyKey(event: String): String {
        return "TextLayerSettings.$event"
    }

    companion object {
        /**
         * Shared by every instance and read at clamp time, so changing a bound affects all text
         * layers.
         */
        @JvmField
        var minScale = 0.01

        @JvmField
        var maxScale = 1.5

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)

            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }
    }
}
