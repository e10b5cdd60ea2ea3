package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.ToolType
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerEventListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This is the model-class of the focus layer.
 */
open class FocusSettings : AbsLayerSettings {
    /**
     * The rotation angle of the currently selected mode.
     */
    var focusAngle: Float by SettingDelegate(
        0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * X (horizontal) position of the mode (center point).
     */
    var focusX: Double by SettingDelegate(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Y (vertical) position of the mode (center point).
     */
    var focusY: Double by SettingDelegate(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The inner and outer radius of the blur falloff.
     */
    var focusInnerRadiusValue: Double by SettingDelegate(
        0.25, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Stored unclamped; readers that need a valid falloff use clampedOuterRadius instead.
     */
    var focusOuterRadiusValue: Double by SettingDelegate(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var intensity: Float by SettingDelegate(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FocusSettings.INTENSITY"), null, null, null, null, null
    )

    /**
     * The stored inner radius is read back clamped to 0.01..1.5, so a zero or negative value still
     * gives a usable falloff.
     */
    val clampedInnerRadius get() = focusInnerRadiusValue.coerceIn(MIN_INNER_RADIUS, 1.5)
    /**
     * The outer radius stays at least intensity / 20 above the clamped inner radius, capped at
     * 2.5. With intensity 0.5 and inner 0.25, its minimum is 0.275.
     */
    val clampedOuterRadius get() = focusOuterRadiusValue.coerceIn(clampedInnerRadius + intensity / 20, 2.5)

    /**
     * The current focus mode.
     */
    var focusMode: Mode by SettingDelegate(
        Mode.NO_FOCUS, Mode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FocusSettings.MODE"), null, null, null, null, null
    )

    enum class Mode {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    /**
     * Creates an new settings object.
     */
    constructor()

    /**
     * Creates an new settings object.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun getLayerName(): String? = null
    override fun getCategoryId(): Int? = 0
    override fun isInteractive(): Boolean = true
    fun isEnabled(): Boolean {
        return hasConfigFlag(ToolType.FOCUS)
    }
    override fun createLayer(): LayerEventListener {
        // Throws NullPointerException if no state handler is attached yet.
        return FocusLayer(stateHandler!!)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun onStateChanged() {
        super.onStateChanged()
        // Resets only when the focus tool flag is set, and restores the same values the delegates
        // start with.
        if (isEnabled()) {
            focusX = 0.5
            focusY = 0.5
            focusMode = Mode.NO_FOCUS
            intensity = DEFAULT_INTENSITY
            focusAngle = DEFAULT_ROTATION
            focusInnerRadiusValue = DEFAULT_FOCUS_INNER_RADIUS
            focusOuterRadiusValue = DEFAULT_FOCUS_OUTER_RADIUS
        }
    }

    /**
     * Configure and set the current center point, rotation and size (two values)
     * of the currently selected focus mode.
     */
    fun configure(
        centerX: Double,
        centerY: Double,
        rotation: Float,
        radiusCircle: Double,
        radiusBlur: Double
    ): FocusSettings {
        focusX = centerX
        focusY = centerY
        focusAngle = rotation

        val iW = radiusCircle

        // Ratio of blur radius to circle radius. A zero radiusCircle makes it infinite and the
        // stored outer value NaN.
        val oW = radiusBlur / iW

        focusInnerRadiusValue = iW
        // Multiplying back by iW stores radiusBlur itself, e.g. circle 0.2 and blur 0.4 give ratio
        // 2.0 and outer 0.4.
        focusOuterRadiusValue = iW * oW

        // All fields are set before either event, so position and radius listeners read a
        // consistent state.
        notifyStateChanged("FocusSettings.POSITION")
        notifyStateChanged("FocusSettings.GRADIENT_RADIUS")
        return this
    }

    companion object {
        /**
         * The minimal inner radius.
         */
        private val MIN_INNER_RADIUS = 0.01

        /**
         * Default inner radius.
         */
        private val DEFAULT_FOCUS_INNER_RADIUS = 0.25

        /**
         * Default outer radius.
         */
        private val DEFAULT_FOCUS_OUTER_RADIUS = 0.5

        /**
         * Default rotation angle.
         */
        private val DEFAULT_ROTATION = 0.0f

        /**
         * Default intensity value.
         */
        private val DEFAULT_INTENSITY = 0.5f

        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }
    }
}
