package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.AssetDefinition
import assets.AssetMap
import assets.BlendModeAsset
import blending.BlendMode
import assets.CropAspect
import assets.FrameAsset
import assets.OverlayAsset
import kotlin.reflect.KClass
import editor.model.AssetLookup
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This model stores a reference for all configured resources/assets
 */
open class AssetConfig : ImglySettings {
    /**
     * The default map starts with FREE_CROP followed by fixed ratios in landscape/portrait pairs,
     * added in this order. The key is the CropAspect class so lookups by that type find them.
     */
    val assetMaps: HashMap<Class<*>, AssetMap<*>> by SettingDelegate(HashMap<Class<*>, AssetMap<*>>().apply {
        put(CropAspect::class.java, AssetMap(CropAspect::class.java).apply {
            add(CropAspect.FREE_CROP)
            add(CropAspect("imgly_crop_1_1", 1, 1, false))
            add(CropAspect("imgly_crop_16_9", 16, 9, false))
            add(CropAspect("imgly_crop_9_16", 9, 16, false))
            add(CropAspect("imgly_crop_4_3", 4, 3, false))
            add(CropAspect("imgly_crop_3_4", 3, 4, false))
            add(CropAspect("imgly_crop_3_2", 3, 2, false))
            add(CropAspect("imgly_crop_2_3", 2, 3, false))
        })
        put(BlendModeAsset::class.java, AssetMap(BlendModeAsset::class.java).apply { BlendMode.values().forEach { add(BlendModeAsset(it)) } })
        // "None" entries of the frame and overlay lists remove the frame or overlay.
        put(FrameAsset::class.java, AssetMap(FrameAsset::class.java).apply { add(FrameAsset.None) })
        put(OverlayAsset::class.java, AssetMap(OverlayAsset::class.java).apply { add(OverlayAsset.NONE) })
    }, HashMap::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)


    constructor() : this(null)
    constructor(source: Parcel?) : super(source)

    /**
     * Adds or removes the passed assets from the asset maps of their config types.
     */
    fun updateAssets(remove: Boolean, vararg configs: AssetDefinition) {
        // Caches the map of the previous definition so a run of definitions with the same config
        // type needs only one lookup. A type change triggers a fresh lookup.
        var lastAssetMap: AssetMap<AssetDefinition>? = null
        for (assetDefinition: AssetDefinition in configs) {
            val configType: Class<*> = assetDefinition.configType
            if (lastAssetMap == null || configType != lastAssetMap.type) {
                // Creates the map if it is missing, even when removing. So removing from an
                // unknown type leaves an empty map behind.
                @Suppress("UNCHECKED_CAST")
                lastAssetMap = getOrCreateAssetMap(configType as Class<AssetDefinition>)
            }
            if (remove) lastAssetMap?.remove(assetDefinition)
            else lastAssetMap?.add(assetDefinition)
        }
    }

    fun addAssets(vararg configs: AssetDefinition) {
        updateAssets(false, *configs)
    }


    /**
     * @see .getAssetOrThrow
     *
     * @param type the class of the asset, with which the asset is registered
     * @param id   the asset id
     * @return the specific asset if it contained inside the asset configs otherwise null
     */
    fun <T : AssetDefinition> findAsset(type: KClass<T>, id: String?): T? {
        return findAssetOfType(type.java, id)
    }

    /**
     * @param type The Class object of the asset
     * @param id    The id of the searched asset
     * @return Returns the asset associated with the id or null otherwise
     */
    fun <T : AssetDefinition> findAssetOfType(type: Class<T>, id: String?): T? {
        // Unlike getAssetMapFor, this never creates a map. An unregistered type yields null with
        // no side effect.
        @Suppress("UNCHECKED_CAST")
        val assetMap = assetMaps[type] as AssetMap<T>?
        return assetMap?.find(id)
    }

    /**
     * Get the AssetMap for a specific type from this AssetConfig.
     *
     * @param type of a Instance that implements [AssetDefinition]
     * @return the AssetMap for the given type
     */
    fun <T : AssetDefinition> getAssetMap(type: KClass<T>): AssetMap<T> {
        return getAssetMapFor(type.java)
    }

    /**
     * Get the AssetMap for a specific type from this AssetConfig.
     *
     * @param type of a Instance that implements [AssetDefinition]
     * @return the AssetMap for the given type
     */
    fun <T : AssetDefinition> getAssetMapFor(type: Class<T>): AssetMap<T> {
        // On first access for a type, an empty map is stored under it. Later adds through the
        // returned map then land in assetMaps.
        return getOrCreateAssetMap(type)
    }

    fun <T : AssetDefinition> getAssetMapFor(type: KClass<T>): AssetMap<T> = getAssetMapFor(type.java)

    fun resolveAsset(id: String, data: MutableMap<String, Any>): AssetLookup? {
        val source = resolver[id]

        return source
    }

    fun <T : AssetDefinition> getOrCreateAssetMap(type: Class<T>): AssetMap<T> {
        val result = assetMaps
        @Suppress("UNCHECKED_CAST")
        var assetMap = result[type] as AssetMap<T>?

        if (assetMap == null) {
            assetMap = AssetMap(type)
            result[type] = assetMap
        }
        return assetMap
    }

    /**
     * @param type the class of the asset, with which the asset is registered
     * @param id   the assets id
     * @return the specific asset if it contained inside the asset configs otherwise throw
     * @throws RuntimeException throws an exception if no asset was found
     */
    fun <T : AssetDefinition> getAssetOrThrow(type: Class<T>, id: String): T {
        // Uses the same lookup as findAssetOfType, so an unregistered type also throws rather than
        // creating a map.
        val asset: T? = findAssetOfType(type, id)
        if (asset == null) {
            throw RuntimeException("No asset found with ID \"$id\" and type \"$type\"")
        }
        return asset
    }

    override fun isValid(): Boolean = false

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Maps an id to an AssetLookup and starts empty.
     */
    val resolver: HashMap<String, AssetLookup> by SettingDelegate(HashMap<String, AssetLookup>(), HashMap::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)



    companion object {

        // Must be a static field named CREATOR for Android to rebuild the object from a Parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<AssetConfig>(size)
        }
    }
}
