/*
 * Lets the user browse audio categories, preview tracks and choose one as the video's audio
 * overlay. Clicking a category shows either its tracks in a second list (GroupItem) or a hosted
 * AudioFragment (AudioFragmentItem). Selections from the track list and from fragments are stored
 * in UiStateAudio.selectedAudio and previewed through one AudioSourcePlayer that all fragments
 * share. The video's own sound is muted while the panel is attached. On detach the selection is
 * handed to ToolPanelDetachTask on a worker thread, which then posts ToolPanelResetAction back to
 * the main thread to update the overlay settings and video playback.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.events.StateHandler
import app.license.ToolType
import audiofragments.AudioFragment
import res.AudioLayouts
import res.ViewIds
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioFragmentItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.GroupItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PcmAudioData
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ListViewIds

open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener, DataSourceArrayList.Listener {

    companion object {
        @JvmField
        val TOOL_LAYOUT = AudioLayouts.audioGalleryToolPanel
    }

    /**
     * Every state object is fetched once from the state handler when the panel is constructed.
     * ToolPanelResetAction reads these same fields through its panel reference.
     */
    private val uiConfigAudio = stateHandler[UiConfigAudio::class]
    private val uiStateMenu = stateHandler[UiStateMenu::class]
    private val videoState = stateHandler[VideoState::class]
    private val assetConfig = stateHandler[AssetConfig::class]
    private val trimSettings = stateHandler[TrimSettings::class]
    private val uiStateAudio = stateHandler[UiStateAudio::class]
    private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    /**
     * The single preview player. The track list and every fragment's listeners drive this
     * instance, and it holds one audio source at a time.
     */
    private val audioSourcePlayer = AudioSourcePlayer(stateHandler)

    /**
     * Returns no history state classes, so this panel adds nothing to undo history.
     */
    override fun getHistorySettings(): Array<out Class<out HistoryState>> = arrayOf()

    final override fun feature(): ToolType = ToolType.AUDIO

    override fun getLayoutResource(): Int = TOOL_LAYOUT

    /*
     * panel and views
     */
    private var expandView: DraggableExpandView? = null
    /**
     * These lateinit views must be assigned in preAttach before onAttached or the animators touch
     * them. Otherwise access throws.
     */
    private lateinit var audioListView: RecyclerView
    private lateinit var customAudioContainer: View

    private lateinit var categoryListView: RecyclerView
    private lateinit var categoryListAdapter: OptionAdapter
    private lateinit var audioListAdapter: OptionAdapter


    /**
     * The !! calls make a missing required view fail here. expandView is optional and stays null
     * if absent, and the code that uses it falls back or skips.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        expandView = view.findViewById(ViewIds.expandView)
        audioListView = view.findViewById<RecyclerView>(ViewIds.songList)!!
        customAudioContainer = view.findViewById<View>(ViewIds.customAudioContainer)!!

        // Retrieve views
        categoryListView = view.findViewById<RecyclerView>(ListViewIds.optionList)!!
    }

    /**
     * Removes every AudioFragment in one transaction. The transaction is opened lazily, so nothing
     * is committed when no AudioFragment exists. Unlike detachFragments, removed fragments cannot
     * be reattached by tag later.
     */
    fun removeFragments() {
        val fm = supportFragmentManager
        val allFragments = fm.fragments
        var transaction: FragmentTransaction? = null

        for (fragment in allFragments) {
            if (fragment !is AudioFragment) continue
            if (transaction == null) transaction = fm.beginTransaction()
            transaction?.remove(fragment)
        }

        transaction?.commit()
    }

    /**
     * Detached fragments stay in the fragment manager, so findFragmentByTag can find and reattach
     * them. commitAllowingStateLoss lets this commit even after the activity state has been saved.
     */
    fun detachFragments() {
        val fm = supportFragmentManager
        val allFragments = fm.fragments
        var transaction: FragmentTransaction? = null

        for (fragment in allFragments) {
            if (fragment !is AudioFragment) continue
            if (transaction == null) transaction = fm.beginTransaction()
            transaction?.detach(fragment)
        }

        transaction?.commitAllowingStateLoss()
    }

    /**
     * Pauses playback only. No transaction is made and the fragments stay as they are.
     */
    fun pauseFragments() {
        val fm = supportFragmentManager
        val allFragments = fm.fragments

        for (fragment in allFragments) {
            if (fragment !is AudioFragment) continue
            fragment.pausePlayback()
        }
    }

    /**
     * Leftover fragments are detached first, so none shows until a fragment category is clicked
     * again.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        detachFragments()

        val categoryList = uiConfigAudio.audioTrackLists

        // This listener is registered here and removed in onDetached. Both must stay paired, or
        // the panel would keep receiving list callbacks after it is gone.
        categoryList.addListener(this)

        // Init the categories
        categoryListAdapter = OptionAdapter()
        categoryListAdapter.setData(categoryList)
        categoryListAdapter.setOnItemClickListener(this)
        categoryListView.adapter = categoryListAdapter

        // Init the list of content
        audioListAdapter = OptionAdapter()
        audioListAdapter.setOnItemClickListener(this)
        audioListView.adapter = audioListAdapter


        // selectedCategory is used directly as an index into the category data. It must be in
        // range, and the item must be an AdapterItem, or this line throws.
        val itemSelected = categoryListAdapter.getData()[uiStateAudio.selectedCategory] as AdapterItem
        categoryListAdapter.invalidateItem(itemSelected)
        categoryListAdapter.setSelection(itemSelected)

        // The lookup is deferred with post, so it runs after the current main-thread work. The
        // stored audio id is searched only when the track list's source is a DataSourceIdItemList.
        // A null id leaves the post block without changing the selection.
        if (hasSelectedAudio()) {
            categoryListView.post {
                val itemSource = audioListAdapter.getData()
                if (itemSource is DataSourceIdItemList) {
                    audioListAdapter.setSelection(itemSource
                    .findById(uiStateAudio.selectedAudio?.id ?: return@post))
                }
            }
        }

        // Mutes the video's own audio while tracks are previewed. ToolPanelResetAction unmutes it
        // after detach.
        trimSettings.isMuted = true
    }

    /**
     * Stops the preview, then clears selectedAudio after reading it. The chosen asset travels only
     * through the detach task.
     */
    override fun onBeforeDetach(panelView: View, isConfirmed: Boolean): Int {
        audioSourcePlayer.audioSource = null
        audioSourcePlayer.stop()

        val selectedItem = uiStateAudio.selectedAudio
        uiStateAudio.selectedAudio = null
        // Runs on a separate thread, so caching the audio source does not block the main thread.
        // The UI part returns through ThreadUtils.runOnMainThread.
        Thread(ToolPanelDetachTask(selectedItem, this, isConfirmed)).start()
        return super.onBeforeDetach(panelView, isConfirmed)
    }

    /**
     * Pauses playback before detaching, so a detached fragment keeps no preview running.
     */
    override fun onDetach() {
        pauseFragments()
        detachFragments()
    }

    override fun onDetached() {
        uiConfigAudio.audioTrackLists.removeListener(this)
    }

    override fun isCancelable(): Boolean {
        return true
    }

    /*
     * Controller
     */

    override fun onItemClick(adapterItem: AdapterItem?) {
        // Both adapters route here. An item that is not an IdentifiedItem throws on the cast. A
        // null item matches no branch in onAudioItemSelected and does nothing.
        onAudioItemSelected(adapterItem as IdentifiedItem?)
    }


    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        // Uses the expand view when present and falls back to the track list otherwise.
        val scaleView: View = expandView ?: audioListView

        // The category list slides up from its full height and the scaled view from half its
        // height. Both fade from 0 to 1 alpha at the same time over 300 ms.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(categoryListView, "translationY",
                categoryListView.height.toFloat(), 0f),

            ObjectAnimator.ofFloat(scaleView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(scaleView, "translationY",
                scaleView.height / 2f, 0f)
        )
        animatorSet.addListener(ViewAnimatorListener(categoryListView, scaleView))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * The whole panel is pushed down by the track list's height while it fades out.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY",
                0f, audioListView.height.toFloat())
        )

        animatorSet.addListener(ViewAnimatorListener(panelView))
        animatorSet.duration = 300

        return animatorSet
    }

    /**
     * Re-highlights the changed category only if it is the selected one, checked 100 ms later. For
     * example, with selectedCategory 2, a change at position 2 refreshes it and a change at
     * position 4 is ignored.
     */
    override fun onItemChanged(data: List<*>, position: Int) {
        audioListView.postDelayed({
            if (uiStateAudio.selectedCategory == position) {
                categoryListAdapter.invalidateItemAt(position)
                categoryListAdapter.setSelectionAt(position)
            }
        }, 100)
    }

    /**
     * Additions, removals, replacements and whole-list changes are ignored here. Only in-place
     * changes refresh the highlight.
     */
    override fun onItemAdded(data: List<*>, position: Int) {
    }

    override fun onItemRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {
        audioListView.postDelayed({
            val selectedCategory = uiStateAudio.selectedCategory
            // The range is half-open. For positionStart 2 and itemCount 3, positions 2, 3 and 4
            // match, while a selected category of 5 is left alone.
            if (positionStart <= selectedCategory && selectedCategory < positionStart + itemCount) {
                categoryListAdapter.invalidateItemAt(uiStateAudio.selectedCategory)
                categoryListAdapter.setSelectionAt(uiStateAudio.selectedCategory)
            }
        }, 100)
    }

    override fun onItemRemoved(data: List<*>, position: Int) {
    }

    override fun onItemRangeAdded(data: List<*>, fromPosition: Int, itemCount: Int) {
    }

    override fun onItemRangeRemoved(data: List<*>, toPosition: Int, itemCount: Int) {
    }

    override fun onItemReplaced(data: List<*>, position: Int) {}

    override fun onListChanged(data: List<*>) {
    }

    /**
     * Branches on the item's type. Categories switch the visible content, and AudioTrackItem
     * starts or toggles a preview. Any other type is ignored.
     */
    open fun onAudioItemSelected(item: IdentifiedItem?) {
        when (item) {
            is GroupItem -> {
                // Switching to a group removes all fragments outright, so their state is not kept
                // for reattachment.
                removeFragments()
                audioListView.visibility = View.VISIBLE
                customAudioContainer.visibility = View.GONE

                // The index comes from the category adapter, so it matches the index onAttached
                // uses to restore the highlight.
                val index = categoryListAdapter.indexOf(item)
                uiStateAudio.selectedCategory = index

                audioListView.scrollToPosition(0)
                // Only children that are AdapterItems reach the track list.
                audioListAdapter.setData(item.items.filterIsInstance<AdapterItem>())
                expandView?.post {
                    expandView?.expand()
                }
            }
            is AudioFragmentItem -> {
                removeFragments()
                audioListView.visibility = View.GONE
                customAudioContainer.visibility = View.VISIBLE

                val index = categoryListAdapter.indexOf(item)
                uiStateAudio.selectedCategory = index

                // The tag combines a fixed prefix with the item's identifier, so each fragment
                // category has its own tag.
                val fragmentTag = "CUSTOM_AUDIO_FRAGMENT_TAG${item.identifier}"
                var fragment = supportFragmentManager.findFragmentByTag(fragmentTag)

                if (fragment == null) {
                    try {
                        // newInstance needs a public no-argument constructor. A failure here, or a
                        // class that is not an AudioFragment, is caught below, and no fragment is
                        // added.
                        fragment = item.fragmentClass.newInstance() as AudioFragment


                        // Any earlier source is dropped first. Only interactive selections change
                        // the preview. A non-interactive one just records the choice and leaves
                        // the player without a source.
                        fragment.setOnAudioSelectedListener { selected, interactive ->
                            val hadSelected = hasSelectedAudio()
                            if (hadSelected) {
                                audioSourcePlayer.audioSource = null
                            }
                            if (interactive) {
                                audioSourcePlayer.audioSource = selected?.audioSource?.let { PcmAudioData(it) }
                                audioSourcePlayer.run {
                                    if (audioSource != null) play()
                                    else stop()
                                }
                            }

                            // Clears the previous selection and the track list highlight before
                            // the new selection is stored.
                            resetAudioSelection()
                            uiStateAudio.selectedAudio = selected

                            if (selected != null) {
                                // Clear the selection of all other fragments
                                val allFragments = supportFragmentManager.fragments
                                // The outer fragment is captured because the loop variable shadows
                                // it. The identity check spares the fragment that made the
                                // selection.
                                val _fragment = fragment
                                for (fragment in allFragments) {
                                    if (fragment !is AudioFragment) continue
                                    if (fragment === _fragment) continue

                                    fragment.clearSelection()
                                }
                            }
                        }
                        // Play, pause and stop requests from the fragment are ignored while the
                        // player has no source.
                        fragment.setPlaybackStateListener { newState ->
                            audioSourcePlayer.run {
                                if (audioSource == null) return@run
                                when (newState) {
                                    AudioFragment.PlaybackState.PLAY -> play()
                                    AudioFragment.PlaybackState.PAUSED -> pause()
                                    AudioFragment.PlaybackState.STOPPED -> stop()
                                }
                            }
                        }
                        // Reports the player's state: PLAY if a source is playing, STOPPED if it
                        // is stopped, PAUSED if a source exists otherwise, and STOPPED if there is
                        // no source.
                        fragment.setPlaybackStateProvider {
                            val hasSource = audioSourcePlayer.audioSource != null
                            when {
                                hasSource && audioSourcePlayer.isPlaying -> AudioFragment.PlaybackState.PLAY
                                hasSource && audioSourcePlayer.isStopped -> AudioFragment.PlaybackState.STOPPED
                                hasSource -> AudioFragment.PlaybackState.PAUSED
                                else -> AudioFragment.PlaybackState.STOPPED
                            }
                        }
                        // Clears the selection and stops playback in every other AudioFragment.
                        fragment.setOnResetSelectionListener {
                            resetAudioSelection()

                            // Stop all other fragments
                            val allFragments = supportFragmentManager.fragments
                            val _fragment = fragment

                            for (fragment in allFragments) {
                                if (fragment !is AudioFragment) continue
                                if (fragment === _fragment) continue

                                fragment.stopPlayback()
                            }
                        }

                        supportFragmentManager.beginTransaction()
                                .add(ViewIds.customAudioContainer, fragment, fragmentTag)
                                .commit()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    // A fragment found by tag is attached again, not recreated, so its listeners
                    // and state are reused.
                    supportFragmentManager.beginTransaction()
                            .attach(fragment)
                            .commit()
                }

                expandView?.post {
                    expandView?.expand()
                }
            }
            is AudioTrackItem -> {
                // Keeps the video muted while a track is being previewed.
                trimSettings.isMuted = true
                // Resolves the item against the audio track assets. A null result means the item
                // has no matching asset.
                val asset = item.resolveOption(assetConfig.getAssetMapFor(AudioTrackAsset::class.java)) as AudioTrackAsset?

                // Selecting the current audio again deselects it
                val selected = if (asset != uiStateAudio.selectedAudio) asset else null

                // With no asset, only the selection is cleared. Otherwise every fragment's
                // playback and selection is cleared, so the track list owns the preview.
                if (asset == null) {
                    resetAudioSelection()
                } else {

                    // Stop all external audio and set this song as Background preview song
                    val fm = supportFragmentManager
                    val fragments = fm.fragments
                    for (fragment in fragments) {
                        if (fragment !is AudioFragment) continue
                        fragment.stopPlayback()
                        fragment.clearSelection()
                    }
                }

                // Tapping the selected track again stores null. The source is then set to null and
                // play() is skipped, so the second tap ends that preview.
                uiStateAudio.selectedAudio = selected
                audioSourcePlayer.audioSource = selected?.audioSource?.let { audioSource -> PcmAudioData(audioSource) }

                if (audioSourcePlayer.audioSource != null) {
                    audioSourcePlayer.play()
                }
            }
        }
    }

    /**
     * These forward app lifecycle events to the preview player.
     */
    fun pauseAudio() {
        audioSourcePlayer.onAppPause()
    }

    fun resumeAudio() {
        audioSourcePlayer.onAppResume()
    }

    fun stopAudio() {
        audioSourcePlayer.onAppStop()
    }


    private fun hasSelectedAudio(): Boolean {
        return uiStateAudio.selectedAudio != null
    }

    /**
     * Does nothing when no audio is selected. The track list highlight is cleared in a posted
     * block, not at once.
     */
    private fun resetAudioSelection() {
        if (hasSelectedAudio()) {
            uiStateAudio.selectedAudio = null
            audioListView.post {
                audioListAdapter.setSelection(null)
            }
        }
    }


    /**
     * Main-thread step after detach. When save is false, it writes the asset as the overlay with
     * start 0 and audio level 0. With no overlay afterwards, the menu returns to its ground state.
     * Otherwise the video seeks to 0 and restarts if it was seekable. Video sound is unmuted in
     * every case.
     */
    class ToolPanelResetAction(
            private val save: Boolean,
            private val panel: AudioGalleryToolPanel,
            private val asset: AudioTrackAsset?,
            private val seekable: Boolean
    ) : () -> Unit {

        override fun invoke() {
            if (!save) {
                panel.audioOverlaySettings.startInNanoseconds = 0
                panel.audioOverlaySettings.audioOverlay = asset
                panel.audioOverlaySettings.audioLevel = 0f
            }

            // audio is necessary
            if (panel.audioOverlaySettings.audioOverlay == null) {
                panel.uiStateMenu.popToGround()
            } else {
                panel.videoState.requestSeek(0)

                if (seekable) {
                    panel.videoState.startVideo()
                }
            }
            panel.trimSettings.isMuted = false
        }
    }

    /**
     * Worker-thread step after detach. It caches the asset's source, stops the video when save is
     * false and the video is seekable, and then posts ToolPanelResetAction with the seekable value
     * it read.
     */
    class ToolPanelDetachTask(
            private val asset: AudioTrackAsset?,
            private val panel: AudioGalleryToolPanel,
            private val save: Boolean
    ) : Runnable {
        override fun run() {
            asset?.audioSource?.cacheUriIfNeeded(panel.getStateHandler())
            val seekable = panel.videoState.isSeekable
            if (!save && seekable) {
                panel.videoState.stopVideo()
            }
            ThreadUtils.runOnMainThread(ToolPanelResetAction(save, panel, asset, seekable))
        }
    }

}
