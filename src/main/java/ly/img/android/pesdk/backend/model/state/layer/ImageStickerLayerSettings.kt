package ly.img.android.pesdk.backend.model.state.layer

import assets.ItemDataSource
import assets.ItemDataSourceList
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.events.StateHandler
import app.license.EditorMode
import app.license.ToolType
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.base.LayerEventListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ThreadUtils
import common.TriState

/**
 * The main state for image sticker handling represents a single sticker in the scene and
 * does the following:
 *
 *  * Replacing stickers
 *  * Selecting stickers based on [ItemDataSource]
 *  * Accessing configurable sticker properties
 *
 * @see Parcelable
 * @see ItemDataSource
 */
open class ImageStickerLayerSettings @Keep
@JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    // This value has no state events. Example with the default 0.75: serializeAspect 0.5 gives
    // width 0.375 and height 0.75, and serializeAspect 2.0 gives width 0.75 and height 0.375.
    var stickerSizeValue: Double by Setting(
            defaultValue = 0.75,
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf()
    )

    /** The current configuration (or image) we used to render our sticker. */
    open var stickerConfigValue: ItemDataSource? by Setting<ItemDataSource>(
            defaultValue = null,
            revertStrategy = RevertStrategy.CLONE_REVERT,
            skipNotify = true
    )

    /** The width / height ratio of this sticker sized to fit into the maximum sticker dimensions. */
    var serializeAspect: Double by Setting(
            defaultValue = 1.0,
            revertStrategy = RevertStrategy.NONE
    )

    /** The current variant of our sticker. */
    var variantValue: Int by Setting(
            defaultValue = 0,
            revertStrategy = RevertStrategy.PRIMITIVE
    )

    /**
     * Whether the background of the sticker should be removed by applying a mask.
     *
     * @see [getBgRemovalSupport]
     */
    var removeBackground: Boolean by Setting(
            defaultValue = false,
            revertStrategy = RevertStrategy.PRIMITIVE,
            states = arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND")
    )

    /** Number of variants of the current configuration. */
    private var configCount = 1

    /**
     * This value indicates if the background removal filter is supported.
     * It starts as [TriState.UNKNOWN]; setting [TriState.YES] or [TriState.NO] notifies the change.
     */
    var bgRemovalSupport: TriState = TriState.UNKNOWN
        set(value) {
            // The field is assigned before notifying, so listeners read the new value. UNKNOWN
            // sends no event.
            field = value
            if (value == TriState.YES) {
                notifyStateChanged("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
            } else if (value == TriState.NO) {
                notifyStateChanged("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
            }
        }

    /**
     * The width of the sticker in normalized terms of our render size (0 - 1]; without rotation.
     *
     * @see getHeight
     */
    val width: Double
        get() = if (serializeAspect < 1.0) stickerSizeValue * serializeAspect else stickerSizeValue

    /**
     * The height of the sticker in normalized terms of our render size (0 - 1]; without rotation.
     *
     * @see getWidth
     */
    val height: Double
        get() = if (serializeAspect < 1.0) stickerSizeValue else stickerSizeValue / serializeAspect

    /**
     * `True` if the sticker tool flag is set.
     */
    final val isStickerType: Boolean
        get() = hasConfigFlag(ToolType.STICKER)

    /**
     * Returns the configuration of the current variant if the configuration is an
     * [ItemDataSourceList]; otherwise the configuration itself.
     */
    open val resolvedStickerConfig: ItemDataSource
        get() {
            // A local copy is needed for the smart cast. If the configuration is null, the `!!`
            // throws, so this must only be read after a configuration is set.
            val itemSources = stickerConfigValue
            if (itemSources is ItemDataSourceList) {
                val dataItem = itemSources.getItem(variant)
                // If the variant has no item, the whole list is returned instead of failing.
                return dataItem ?: stickerConfigValue!!
            }
            return stickerConfigValue!!
        }

    /**
     * The sticker size clamped to [minAspect] and [maxAspect].
     */
    val clampedAspect: Double
        get() = ClampUtils.clamp(stickerSizeValue, minAspect, maxAspect)

    /**
     * Returns the current background type based on our background properties.
     */
    val backgroundType: FillType
        get() = if (getSolidColor() != 0) {
            // When both colors are non-zero, SOLID takes precedence over COLORIZED.
            FillType.SOLID
        } else if (getColorizeColor() != 0) {
            FillType.COLORIZED
        } else {
            FillType.NONE
        }

    /**
     * Which variant of our current sticker configuration should be used; negative values become 0.
     */
    var variant: Int
        get() = variantValue
        set(variant) {
            // Only the lower bound is enforced here, so -3 becomes 0. Values at or above the
            // variant count are reduced later by modulo.
            this.variantValue = variant.coerceAtLeast(0)
        }

    /**
     * Returns `true` if there are multiple variants available for this configuration.
     *
     * @see configCount
     */
    val hasMultipleVariants: Boolean
        get() = configCount > 1

    /**
     * Switches to the next variant of the current configuration, wrapping around after the last one.
     */
    fun nextVariant() {
        // Wraps around. With 3 variants, variant 2 becomes 0. With the default count of 1, the
        // variant always stays 0.
        variant = (variant + 1) % configCount
        notifyStateChanged("ImageStickerLayerSettings.CONFIG")
    }

    override fun getLayerName() = "imgly_tool_sticker_options"

    override fun getCategoryId(): Int? {
        return 4
    }

    // Prefixes events with the class name, so "CONFIG" becomes "ImageStickerLayerSettings.CONFIG".
    override fun replacePropertyKey(event: String): String {
        return "ImageStickerLayerSettings." + event
    }

    /**
     * Configures the current image sticker.
     *
     * @param normalizedX The horizontal position of the sticker (0 - 1)
     * @param normalizedY The vertical position of the sticker (0 - 1)
     * @param rotation    The sticker rotation angle.
     * @param stickerSize The size of the sticker, relative to the maximum sticker size (0 - 1)
     * @return This current sticker settings object.
     */
    open fun configure(normalizedX: Double, normalizedY: Double, rotation: Float,
                       stickerSize: Double): ImageStickerLayerSettings {
        // Position, size and rotation are all written before the notifications below, so listeners
        // see a complete placement.
        normalizedXValue = normalizedX
        normalizedYValue = normalizedY
        stickerSizeValue = stickerSize
        setRotation(rotation)
        hasInitialPosition = true
        notifyStateChanged("ImageStickerLayerSettings.SpriteLayer.POSITION")
        notifyStateChanged("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * Creates the settings for the given sticker configuration.
     *
     * @param stickerConfig The configuration for the new sticker.
     */
    @Keep
    constructor(stickerConfig: ItemDataSource) : this() {
        this.stickerConfigValue = stickerConfig
        // Caches the variant count that `hasMultipleVariants` and `nextVariant` rely on.
        configCount = stickerConfig.variantCount()
    }

    override fun isValid() = true

    override fun createLayer(): LayerEventListener {
        // `resolveSticker` may also change `variant` as a side effect when the sticker belongs to
        // a list.
        val resolvedConfig = resolveSticker(resolvedStickerConfig)
        if (resolvedConfig != resolvedStickerConfig) {
            // Trigger a asynchronously replacement for the given config.
            setStickerConfigAsync(resolvedConfig)
        } else {
            // Update the configuration count based on the current configuration.
            configCount = stickerConfigValue!!.variantCount()
        }

        // For VESDK, the animated layer is created by reflection. Only ClassNotFoundException
        // falls through to the plain ImageStickerLayer below.
        if (configType == EditorMode.VESDK) {
            try {
                return Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                        .getConstructor(StateHandler::class.java,
                                ImageStickerLayerSettings::class.java)
                        .newInstance(stateHandler!!,
                                this) as LayerEventListener
            } catch (e: ClassNotFoundException) { // ignore
            }

        }
        return ImageStickerLayer(stateHandler!!, this)
    }

    override fun getPreferredScale() = 1f

    /**
     * Replaces the current image sticker configuration in a background task.
     *
     * @param rawValue New [ItemDataSource] for replacing the old configuration.
     */
    open fun setStickerConfigAsync(rawValue: ItemDataSource) {
        // The replacement runs as a task, not on the calling thread. Concurrent runs for this
        // object are serialized by lock3.
        StickerSourceTask("Set_Sticker_Source" + System.identityHashCode(null), this,
                rawValue).start()
    }

    /**
     * Enables/disables the background removal filter by toggling [removeBackground].
     */
    fun toggleRemoveBackground() {
        this.removeBackground  = !this.removeBackground
    }

    /**
     * Resolves the given sticker. If it has a parent id and the [AssetConfig] holds an
     * [ItemDataSourceList] under that id which contains the sticker, the variant is set to the
     * sticker's index and the list is returned; otherwise the given sticker is returned.
     *
     * @param dimgSource The [ItemDataSource] to resolve
     * @return The resolved [ItemDataSource]
     */
    private fun resolveSticker(dimgSource: ItemDataSource): ItemDataSource {
        val parentId = dimgSource.parentId
        if (parentId != null) {
            // The sticker's parentId is used as the asset id of the list to search.
            val assetDataItem = stateHandler.getStateModel(AssetConfig::class)
                    .findAssetOfType<ItemDataSource>(ItemDataSource::class.java, parentId)
            if (assetDataItem is ItemDataSourceList) {
                val dataSourceList = assetDataItem
                val count = dataSourceList.count()
                for (i in 0 until count) {
                    // The first item with a matching id wins, and its index becomes the variant.
                    if (dataSourceList.getItem(i).id == dimgSource.id) {
                        this.variant = i
                        return dataSourceList
                    }
                }
            }
        }
        return dimgSource
    }

    public override fun isInteractive() = false

    /**
     * Background types for stickers.
     *
     * * [NONE] - No background; originals.
     * * [SOLID] - Solid color.
     * * [COLORIZED] - Colorize the whole sticker with a specific color.
     */
    enum class FillType(val key: String) {
        /** - No background; originals.  */
        NONE("none"),

        /** - Solid color.  */
        SOLID("solid"),

        /** - Colorize the whole sticker with a specific color.  */
        COLORIZED("colorized");
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents() = 0

    // Held for the whole run of a StickerSourceTask, so two replacements never interleave on the
    // same settings.
    private val lock3: ReentrantLock = ReentrantLock()

    private class StickerSourceTask
    internal constructor(name: String, private val settings: ImageStickerLayerSettings, private val rawValue: ItemDataSource) : ThreadUtils.Task(name) {

        override fun run() = settings.lock3.withLock {

                // A type change is only detected when a previous configuration exists and exactly
                // one of the old and new sources is a GIF.
                val resolvedConfig = settings.resolveSticker(rawValue)
                // The layer type differs between GIF and non-GIF stickers.
                val configChange = settings.stickerConfigValue != null
                        && (resolvedConfig.imageSource.imageFormat == ImageFileFormat.GIF) !=
                        (settings.stickerConfigValue?.imageSource?.imageFormat == ImageFileFormat.GIF)

                // If we might have changed the type send a detach.
                if (configChange) {
                    // The order matters: detach, then hold lock2 while the layer is cleared and
                    // the configuration replaced, then unlock and reattach. This lets a layer of
                    // the new type be created.
                    settings.notifyDetached()
                    settings.lock2.lock()
                    settings.clearLayer()
                }

                // Update the configuration and make sure our variant is still in range.
                settings.stickerConfigValue = resolvedConfig
                settings.configCount = resolvedConfig.variantCount()
                // Keeps the variant in range for the new configuration. For example, variant 4
                // with 3 variants becomes 1.
                settings.variant = settings.variant % resolvedConfig.variantCount()

                // If we might have changed the type send an attach.
                if (configChange) {
                    settings.lock2.unlock()
                    settings.notifyAttached()
                }
                // CONFIG is sent on every replacement, whether or not the layer type changed.
                settings.notifyStateChanged("ImageStickerLayerSettings.CONFIG")
        }
    }

    companion object {

        /** Placeholder configuration for a sticker that is not loaded. */
        @JvmField
        val notLoadedConfig = ItemDataSource("sticker_not_loaded", ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait))

        /** Upper bound used by [clampedAspect].  */
        @JvmField
        var maxAspect = 2.5

        /** Lower bound used by [clampedAspect].  */
        @JvmField
        var minAspect = 0.05

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
