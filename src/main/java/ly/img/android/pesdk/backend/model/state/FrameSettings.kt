/*
 * Holds the editor's frame state: the chosen frame asset, its group id, scale and opacity, each
 * kept in a setting delegate. Assigning frameConfig updates the asset, scale and group together
 * and announces the change, while onStateChanged writes the backing values directly. Equality and
 * hash rest on the group id alone. Attaching to a state handler records a history entry.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.FrameAsset
import app.events.StateHandler
import app.license.ToolType
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This is the FrameSettings class that holds all the information you
 * need to edit a photo with a frame asset.
 */
open class FrameSettings : AbsLayerSettings {

    private var frameConfigValue: FrameAsset by SettingDelegate(
        FrameAsset.None, FrameAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    private var groupId: Int by SettingDelegate(
        -1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    var frameScale: Float by SettingDelegate(
        0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.FRAME_SCALE"), null, null, null, null, null
    )
    var frameOpacity: Float by SettingDelegate(
        1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.FRAME_OPACITY"), null, null, null, null, null
    )

    /**
     * The current frame. Setting it also takes over the scale and the group id
     * of the given asset.
     *
     *
     * The default value is `FrameAsset.None`.
     */

    var frameConfig: FrameAsset
        get() = frameConfigValue
        set(value) {
            // Order matters: the asset is stored first, then its defaultScale overwrites any
            // earlier frameScale, so a user scale of 1.3 becomes the new asset's default;
            // FRAME_CONFIG listeners see all three values already updated.
            frameConfigValue = value
            frameScale = value.defaultScale
            groupId = value.groupId
            notifyStateChanged("FrameSettings.FRAME_CONFIG")
        }

    /**
     * Creates an new settings object.
     */
    constructor()

    /**
     * Creates an new settings object.
     */
    constructor(parcel: Parcel) : super(parcel)

    final fun isEnabled(): Boolean {
        return hasConfigFlag(ToolType.FRAME)
    }

    override fun onStateChanged() {
        super.onStateChanged()
        if (isEnabled()) {
            // This reset runs only when the FRAME tool flag is set. It writes frameConfigValue
            // rather than frameConfig, so no FRAME_CONFIG notification is sent and groupId keeps
            // its value.
            frameOpacity = DEFAULT_OPACITY
            frameScale = 0.0f
            frameConfigValue = FrameAsset.None
        }
    }

    override fun getLayerName(): String? = "imgly_tool_frame"
    /**
     * Throws NullPointerException if called before a state handler is attached.
     */
    override fun createLayer(): FrameLayer = FrameLayer(stateHandler!!, this)
    override fun getCategoryId(): Int? = 0

    /**
     * DEFAULT_SCALE is a mutable companion field, so changing it alters the preferred scale of
     * every instance.
     */
    override fun getPreferredScale(): Float = DEFAULT_SCALE
    override fun isInteractive(): Boolean = true

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Asset, scale and opacity are ignored, so two settings holding different assets of one
        // group compare equal; hashCode matches this by returning groupId.
        if (groupId != (other as FrameSettings).groupId) return false

        return true
    }

    override fun hashCode() = groupId

    override fun onManagerAttached(stateHandler: StateHandler) {
        super.onManagerAttached(stateHandler)
        saveToHistory()
    }

    companion object {
        private const val DEFAULT_OPACITY = 1.0f
        var DEFAULT_SCALE = 1.1f

        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }
    }
}
