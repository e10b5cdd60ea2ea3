/*
 * Shows the configured sticker categories in one list and, once a category is tapped, that
 * category's stickers in a second list. One click handler serves both adapters and chooses its
 * action by item type. Every pick ends in addSticker, whether it comes from a category, the
 * gallery or a library fragment. addSticker closes any open library, then adds and selects an
 * image sticker layer. Gallery and library picks are first registered in AssetConfig under a
 * random id. The open fragment and the result launcher stay in fields, so a later open, pick or
 * detach can remove or unregister the earlier one.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import app.events.StateHandler
import app.picker.ImagePickerIntents
import app.sticker.StickerFragment
import assets.ItemDataSource
import java.util.UUID
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.ListOptionItem
import ly.img.android.pesdk.ui.panels.item.StickerFragmentItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ListViewIds
import sticker.StickerLayouts

/**
 * The sticker selection ("imgly_tool_sticker_selection"): the entries of [UiConfigSticker]'s sticker
 * list, the stickers of the chosen category, personal stickers picked from the gallery and sticker
 * libraries ([StickerFragmentItem]) shown in their fragment. A picked sticker is added to the layer
 * list as [ImageStickerLayerSettings] and selected, which opens its options tool.
 */
open class StickerSelectionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.OptionAdapterListener {

    /**
     * These three are looked up once, when the panel is constructed, and used for the panel's
     * whole life.
     */
    private val config: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
    private val layerList: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val assets: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)
    /**
     * The three views are set in onAttached and must not be read before it.
     */
    private lateinit var categoryList: HorizontalListView
    private lateinit var stickerList: HorizontalListView
    private lateinit var fragmentContainer: View
    /**
     * One adapter lists the categories and the other lists the chosen category's stickers; both
     * report clicks to this panel.
     */
    private val categoryAdapter = OptionAdapter()
    private val stickerAdapter = OptionAdapter()
    private var fragment: StickerFragment? = null
    /**
     * Kept so that a registration still waiting for a result can be unregistered before a new one
     * is made.
     */
    private var pickerLauncher: ActivityResultLauncher<android.content.Intent>? = null

    override fun getLayoutResource() = StickerLayouts.panel_tool_sticker

    /**
     * Names LayerListSettings, the settings that addSticker changes, as this panel's history
     * settings.
     */
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // requireViewById throws if the layout lacks the view, so a layout without these ids fails
        // here.
        categoryList = panelView.requireViewById(ListViewIds.optionList)
        stickerList = panelView.requireViewById(ListViewIds.quickOptionList)
        fragmentContainer = panelView.requireViewById(R.id.sticker_fragment_container)
        // The sticker list stays empty until a category is tapped.
        categoryAdapter.setData(config.stickerList)
        categoryAdapter.setListener(this)
        categoryList.adapter = categoryAdapter
        stickerAdapter.setListener(this)
        stickerList.adapter = stickerAdapter
    }

    override fun onItemClick(item: AdapterItem) {
        // The first matching branch wins. An ImageSourceItem becomes the data source it resolves
        // to in AssetConfig or, if none resolves, a new one built from its identifier and
        // thumbnail.
        when (item) {
            is ListOptionItem -> {
                // Only entries that are AdapterItem are shown; any other entries in the category
                // are left out.
                stickerAdapter.setData(item.items.filterIsInstance<AdapterItem>())
                stickerList.visibility = View.VISIBLE
            }
            is AddPersonalStickerItem -> pickPersonalSticker()
            is StickerFragmentItem -> openStickerLibrary(item)
            is ImageSourceItem -> addSticker(
                item.resolveOption(assets.getAssetMapFor(ItemDataSource::class.java)) as ItemDataSource?
                    ?: ItemDataSource(item.identifier, item.thumbnailSource)
            )
        }
    }

    /** Adds [sticker] as a new sticker layer and selects it. */
    open fun addSticker(sticker: ItemDataSource) {
        // Library picks also come through here, so the open library is removed before the layer is
        // added.
        closeStickerLibrary()
        // Each call adds a new layer, so picking the same sticker twice gives two layers.
        layerList.addAndSelectLayer(ImageStickerLayerSettings(sticker))
    }

    /** Lets the user pick an image from the gallery; it becomes a personal sticker. */
    open fun pickPersonalSticker() {
        // Drops a launcher left over from an earlier pick that never returned, so only one
        // callback stays registered under PERSONAL_STICKER_REQUEST.
        pickerLauncher?.unregister()
        // The callback unregisters itself first; a cancelled pick or a result without a data Uri
        // adds nothing.
        pickerLauncher = activity.activityResultRegistry.register(PERSONAL_STICKER_REQUEST, ActivityResultContracts.StartActivityForResult()) { result ->
            pickerLauncher?.unregister()
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) addPersonalSticker(uri)
        }.also { it.launch(ImagePickerIntents.createPickImageIntent(false)) }
    }

    /** Adds the image at [uri] to the personal sticker category and as a sticker to the picture. */
    open fun addPersonalSticker(uri: Uri) {
        val source = ImageSource.create(uri)
        val sticker = temporarySticker(source)
        // The category entry reuses the generated id of the temporary sticker, so the entry and
        // the new layer refer to the same registered asset.
        config.addPersonalSticker(ImageSourceItem(sticker.id, "", source))
        addSticker(sticker)
    }

    /** Shows the sticker library of [item]; the sticker picked there is added. */
    open fun openStickerLibrary(item: StickerFragmentItem) {
        closeStickerLibrary()
        // The fragment class needs a no-argument constructor and must be a StickerFragment,
        // otherwise the reflection or the cast throws.
        val library = item.fragment.getDeclaredConstructor().newInstance() as StickerFragment
        // Each pick in the library registers a fresh temporary sticker.
        library.setStickerSelectedListener { source -> addSticker(temporarySticker(source)) }
        fragment = library
        fragmentContainer.visibility = View.VISIBLE
        // commitNow applies the replacement at once, so the fragment is attached before this
        // method returns.
        supportFragmentManager.beginTransaction().replace(fragmentContainer.id, library).commitNow()
    }

    private fun closeStickerLibrary() {
        // Once the editor is destroyed, its fragments are already gone: there is nothing to close.
        fragment?.takeIf { it.isAdded }?.let {
            // The fragment is told it is closing before it is removed.
            it.onClosed()
            // Allowing state loss lets the removal go through even after the activity's state has
            // been saved.
            supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        // Cleared even when the fragment was no longer added.
        fragment = null
        // The check lets this run before onAttached has set the container.
        if (this::fragmentContainer.isInitialized) fragmentContainer.visibility = View.GONE
    }

    /** A sticker that no configuration holds, registered so that its layer can resolve it. */
    private fun temporarySticker(source: ImageSource) =
        ItemDataSource("imgly_sticker_" + UUID.randomUUID(), source).also {
            it.flagAsTemporary(null)
            // Registering makes the random id resolvable through AssetConfig, and the UUID keeps
            // it apart from configured ids.
            assets.addAssets(it)
        }

    override fun onDetached() {
        // Removes any open library so that it does not stay on screen after the panel is gone.
        closeStickerLibrary()
    }

    /**
     * Fades in while sliding up by the panel's own height, over 300 ms.
     */
    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        addListener(ViewAnimatorListener(panelView))
        duration = 300
    }

    /**
     * Mirrors the show animation: fades out while sliding down by the panel's height, over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        addListener(ViewAnimatorListener(panelView))
        duration = 300
    }

    companion object {
        /**
         * The key under which the gallery result callback is registered with the activity's result
         * registry.
         */
        const val PERSONAL_STICKER_REQUEST = "imgly_personal_sticker"
    }
}
