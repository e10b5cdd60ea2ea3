/*
 * Holds the brush size, hardness, an optional color and the Painting that collects the painted
 * chunks. brushParams packs the three current values for drawing, with size and hardness widened
 * to Double. As a layer setting, createLayer builds a BrushLayer over the attached state handler.
 * isValid is true only while the painting holds at least one chunk. When the BRUSH flag is set,
 * onStateChanged restores the defaults and empties the painting.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brush.BrushParams
import brush.Painting
import app.events.StateHandler
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerEventListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.license.ToolType

/**
 * Keeps all data to paint and its configuration
 */
open class BrushSettings : AbsLayerSettings {

    /**
     * A new BrushParams is built on every read, so it always reflects the latest size, hardness
     * and color.
     */
    val brushParams: BrushParams
        get() = BrushParams(brushSize.toDouble(), brushHardness.toDouble(), brushColor)

    var brushSize: Float by SettingDelegate<Float>(DEFAULT_SIZE, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.SIZE"), null, null, null, null, null)
    var brushHardness: Float by SettingDelegate<Float>(DEFAULT_HARDNESS, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.HARDNESS"), null, null, null, null, null)
    var brushColorValue: Int? by SettingDelegate<Int?>(null, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.COLOR"), null, null, null, null, null)

    /**
     * With no stored color, the companion's defaultColor is used. Because that field is mutable
     * and shared, changing it affects every instance that has no color of its own.
     */
    val brushColor: Int get() =
        if (brushColorValue == null) defaultColor
        else brushColorValue!!

    var painting: Painting by SettingDelegate<Painting>(Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf(), null, null, null, null, null)


    open val hasBrushColor: Boolean
        get() = brushColorValue != null


    override fun isInteractive(): Boolean = true

    val isToolActive: Boolean
        get() = hasConfigFlag(ToolType.BRUSH)

    override fun getLayerName(): String = "imgly_tool_brush"

    override fun getCategoryId(): Int? = 2
    /**
     * The `!!` throws if no state handler is attached yet, so call this only after
     * onManagerAttached.
     */
    override fun createLayer(): LayerEventListener = BrushLayer(stateHandler!!, this)


    override fun getPreferredScale(): Float = 1f


    constructor() {
        painting = Painting()
    }

    constructor(parcel: Parcel) : super(parcel)


    override fun isValid(): Boolean {
            val paintChunks = painting.paintChunks
            // The read lock is held while the chunks are counted, and the finally block releases
            // it even if size() throws.
            paintChunks.readLock()
            try {
                return paintChunks.size() > 0
            } finally {
                paintChunks.readUnlock()
            }
        }


    override fun clone(): Any = super.clone()

    override fun onStateChanged() {
        super.onStateChanged()
        if (isToolActive) {
            brushSize = DEFAULT_SIZE
            brushHardness = DEFAULT_HARDNESS
            brushColorValue = null
            // The existing Painting is reset in place rather than replaced, so any holder of this
            // object sees the cleared state.
            painting.reset()
        }
    }

    fun setBrushColor(color: Int) {
        brushColorValue = color
    }

    override fun onManagerAttached(stateHandler: StateHandler) {
        super.onManagerAttached(stateHandler)
        // A history entry is saved once the base class has finished attaching, so the state at
        // attach time is recorded.
        saveToHistory()
    }

    companion object {
        @JvmField
        var defaultColor = Color.WHITE
        private const val DEFAULT_SIZE = 0.05f
        private const val DEFAULT_HARDNESS = 0.5f

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushSettings>(size)
        }
    }
}
