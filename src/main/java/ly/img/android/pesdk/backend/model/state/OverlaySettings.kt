/*
 * Holds the editable state of an image overlay layer: the asset, its blend mode and its intensity,
 * each stored through a SettingDelegate with a default, a revert strategy and an event name. The
 * public intensity property clamps its input before writing the delegated overlayIntensity value.
 * createLayer hands this object to an OverlayLayer built with the attached state handler. When the
 * state changes and the overlay config flag is set, all three values are reset, and parcels
 * rebuild instances through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

import assets.OverlayAsset

import blending.BlendMode

import app.license.ToolType

import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.ClampUtils

open class OverlaySettings constructor(parcel: Parcel? = null) :
    AbsLayerSettings(parcel) {
    /**
     * The overlay to be used
     *
     * @see OverlayAsset
     */
    var overlayAsset: OverlayAsset by SettingDelegate(
        OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(
            "OverlaySettings.BACKDROP"
        ), null, null, null, null, null
    )

    /**
     * The [BlendMode] of the overlay
     *
     * @see BlendMode
     */
    var blendMode: BlendMode by SettingDelegate(
        BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(
            "OverlaySettings.BLEND_MODE"
        ), null, null, null, null, null
    )

    /**
     * Backing value for intensity, with a default of 0.5; writes made directly here skip the clamp
     * done by the intensity setter.
     */
    var overlayIntensity: Float by SettingDelegate(
        0.5f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("OverlaySettings.INTENSITY"),
        null, null, null, null, null
    )

    /**
     * The intensity of the overlay
     */
    var intensity: Float
        get() = overlayIntensity
        set(value) {
            // Keeps the value in 0..1, so 1.7f is stored as 1.0f and -0.2f as 0f.
            overlayIntensity = ClampUtils.clamp(value, 0f, 1f)
        }

    /**
     * Needs a state handler to be attached, because the !! throws when it is null.
     */
    override fun createLayer() = OverlayLayer(stateHandler!!, this)

    override fun onStateChanged() {
        super.onStateChanged()
        if (isOverlayConfigured) {
            intensity = 0f
            blendMode = BlendMode.NORMAL
            overlayAsset = OverlayAsset.NONE
        }
    }

    final val isOverlayConfigured: Boolean
        get() = hasConfigFlag(ToolType.OVERLAY)

    override fun getPreferredScale() = 1.0f

    override fun isInteractive() = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override fun getLayerName(): String? = null

    override fun getCategoryId(): Int? = EditorShowState.OVERLAY_CATEGORY_ID

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<OverlaySettings> =
            object : android.os.Parcelable.Creator<OverlaySettings> {
                override fun createFromParcel(source: Parcel) = OverlaySettings(source)
                override fun newArray(size: Int): Array<OverlaySettings?> = arrayOfNulls(size)
            }
    }

}
