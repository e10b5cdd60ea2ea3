/*
 * Lets the user add clips to the video composition, either from configured category lists or from
 * an external picker app. preAttach looks up the views and must run before onAttached. onAttached
 * binds the category adapter to uiConfigVideoLibrary.videoClipLists, listens to that list and
 * restores the stored category selection. Clicking a category fills the video grid with its items.
 * Clicking a video resolves its source in a ThreadUtils.Task, and the add item launches the
 * picker. Both add paths append parts to VideoCompositionSettings and then accept the menu on the
 * main thread.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.license.AppContextProvider
import app.license.LicenseMessages as LicenseStrings
import app.license.MediaKind as MediaType
import app.license.ToolType
import app.events.StateHandler
import editor.model.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener
import ly.img.android.pesdk.utils.VideoSourceHelper
import videolibrary.R

open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener, DataSourceArrayList.Listener {

  companion object {
    @Keep
    @JvmStatic
    fun openIfEnabled(stateHandler: StateHandler): Boolean {
      // The tool is pushed only when the feature is enabled and at least one clip list is
      // configured. The returned flag tells the caller whether the panel was opened.
      if (stateHandler.isFeatureEnabled(ToolType.VIDEO_LIBRARY)) {
        val videoLibraryConfig = stateHandler[UiConfigVideoLibrary::class]
        if (videoLibraryConfig.videoClipLists.size > 0) {
          val uiStateMenu = stateHandler[UiStateMenu::class]
          uiStateMenu.pushToolById("imgly_tool_video_library")
          return true
        }
      }
      return false
    }

    private val layoutResource: Int = R.layout.panel_video_library
  }

  /**
   * All state objects are fetched once at construction and shared by the click handlers, the
   * picker callback and the list callbacks.
   */
  private val uiConfigVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
  private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
  private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
  private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val uiStateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]
  /**
   * The lateinit adapters and lists are assigned in preAttach or onAttached. Using them earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var categoryListAdapter: OptionAdapter
  private lateinit var videoListAdapter: OptionAdapter
  private lateinit var videoListView: RecyclerView
  private lateinit var categoryListView: RecyclerView
  /**
   * The expand view may be absent from the layout, so the show animation and category expansion
   * fall back to the grid or do nothing.
   */
  private var expandView: DraggableExpandView? = null

  override fun getLayoutResource(): Int = VideoLibraryToolPanel.layoutResource

  final override fun feature(): ToolType = ToolType.VIDEO_LIBRARY

  override fun getHistorySettings(): Array<Class<*>> = emptyArray()

  override fun isCancelable(): Boolean = false

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    expandView = view.findViewById(R.id.expandView)
    // Unlike expandView, these views are required, and `!!` throws if the layout lacks them.
    videoListView = view.findViewById<RecyclerView>(R.id.grid)!!
    categoryListView = view.findViewById<RecyclerView>(ly.img.android.pesdk.ui.R.id.optionList)!!
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val source = uiConfigVideoLibrary.videoClipLists
    // Registering here lets the change callbacks reapply the category selection. onDetached
    // removes the registration again.
    source.addListener(this)

    categoryListAdapter = OptionAdapter()
    categoryListAdapter.attachSource(source)
    categoryListAdapter.setListener(this)
    categoryListView.adapter = categoryListAdapter

    videoListAdapter = OptionAdapter()
    // The video grid stays empty until a category is clicked and its items are attached.
    videoListAdapter.setListener(this)
    videoListView.adapter = videoListAdapter

    // getOrNull yields null for an out-of-range index, so a stored selectedCategory of 5 with
    // three categories falls back to the first ListItem.
    var firstItemToJump: AdapterItem? = categoryListAdapter.data.getOrNull(
      uiStateVideoLibrary.selectedCategory) as AdapterItem?
    if (firstItemToJump == null) {
      // Fall back to the first category when the stored selection does not exist
      firstItemToJump = categoryListAdapter.data.firstOrNull { it is ListItem } as AdapterItem?
    }
    firstItemToJump?.let {
      categoryListAdapter.updateSelectedState(it)
      categoryListAdapter.scrollRequest(it)
    }
  }

  override fun onDetached() {
    uiConfigVideoLibrary.videoClipLists.removeListener(this)
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    val contentView: View = expandView ?: videoListView
    // The category strip rises by its full height and the content by half its height, while both
    // fade in over 300 ms.
    set.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(contentView, "translationY", contentView.height / 2f, 0f))
    set.addListener(ViewAnimatorListener(categoryListView, contentView))
    set.duration = 300
    return set
  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // The whole panel slides down by the grid's height while fading out.
    set.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, videoListView.height.toFloat()))
    set.addListener(ViewAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  override fun onItemClick(adapterItem: AdapterItem?) {
    // A null item passes through and matches no branch in handleItemClick.
    handleItemClick(adapterItem as IdentifiedItem?)
  }

  fun openVideoPicker() {
    // The tool view's context must be a BaseActivity, or the cast throws.
    val imgLyContext = toolView.context as BaseActivity
    val activity = imgLyContext.activity
    val baseIntent = Intent(uiConfigComposition.intentAction)
      .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    try {
      // A cancelled result or null data leaves the panel open and adds nothing.
      activity.startActivityForResult(baseIntent) { resultCode, data ->
        if (data != null && resultCode == Activity.RESULT_OK) {
          val clips = ArrayList<VideoClip>()
          val clipData = data.clipData
          // A multi-select result arrives as clipData and silently skips non-video entries, while
          // a single result arrives as data and shows a toast when it is not a video.
          if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
              val item = clipData.getItemAt(i)
              val clipUri = item.uri?.let { VideoSourceHelper.resolveUri(stateHandler, it) }
              if (clipUri != null && MediaType.of(clipUri) == MediaType.VIDEO) {
                clips.add(VideoClip(clipUri))
              }
            }
          } else {
            val uri = data.data?.let { VideoSourceHelper.resolveUri(stateHandler, it) }
            if (uri != null && MediaType.of(uri) == MediaType.VIDEO) {
              clips.add(VideoClip(uri))
            } else {
              Toast
                .makeText(AppContextProvider.context, LicenseStrings.ui_not_a_video, Toast.LENGTH_LONG)
                .show()
            }
          }
          // Parts are added in picker order, and the menu is accepted even when no clip qualified.
          ThreadUtils.runOnMainThread {
            for (clip in clips) {
              videoCompositionSettings.addPart(clip)
            }
            closeMenu()
          }
        }
      }
    } catch (e: ActivityNotFoundException) {
      Toast
        .makeText(AppContextProvider.context, LicenseStrings.ui_cant_open_gallery_app, Toast.LENGTH_LONG)
        .show()
    }
  }

  fun closeMenu() {
    // Leaving through acceptClicked closes the tool as accepted; isCancelable returns false for
    // this panel.
    uiStateMenu.acceptClicked()
  }

  open fun handleItemClick(item: IdentifiedItem?) {
    when (item) {
      is ListItem -> {
        // Storing the index lets onAttached and the change callbacks restore this category later.
        val index = categoryListAdapter.indexOf(item)
        uiStateVideoLibrary.selectedCategory = index
        // Scrolling to the top first means a newly chosen category starts at its first clip.
        videoListView.scrollToPosition(0)
        videoListAdapter.attachSource(item.items)
        // The post defers expand until after the grid has taken the new source.
        expandView?.post { expandView?.expand() }
      }
      is VideoItem -> {
        // Resolving the source runs in a ThreadUtils.Task, not in the click handler itself.
        LoadVideoClipTask("LoadVideoClip${System.identityHashCode(null)}", this, item).start()
      }
      is AddVideoClipItem -> {
        openVideoPicker()
      }
    }
  }

  private class LoadVideoClipTask(name: String, private val panel: VideoLibraryToolPanel,
    private val item: IdentifiedItem) : ThreadUtils.Task(name) {
    /**
     * The cast is valid because this task is created only from the VideoItem branch. addPart runs
     * on the task's thread, and only closeMenu is posted to the main thread.
     */
    override fun run() {
      val stateHandler = panel.stateHandler
      val source = VideoSourceHelper.resolveVideoSource(stateHandler, (item as VideoItem).videoSource)
      panel.videoCompositionSettings.addPart(VideoClip(source))
      ThreadUtils.runOnMainThread { panel.closeMenu() }
    }
  }

  /**
   * Replacements, removals, additions and whole-list changes need no reaction here; only change
   * callbacks reapply the selection.
   */
  override fun onItemReplaced(data: List<*>, mask: Int) {

  }

  override fun onItemRangeRemoved(data: List<*>, mask: Int, count: Int) {

  }

  override fun onItemRangeAdded(data: List<*>, mask: Int, count: Int) {

  }

  override fun onListChanged(data: List<*>) {

  }

  override fun onItemAdded(data: List<*>, mask: Int) {

  }

  /**
   * The mask is compared as a category index. The 100 ms delay lets the adapter apply the change
   * first. For example, a change at index 2 with selectedCategory 2 rescrolls and reselects it,
   * and any other index is ignored.
   */
  override fun onItemChanged(data: List<*>, mask: Int) {
    videoListView.postDelayed({
      if (uiStateVideoLibrary.selectedCategory == mask) {
        categoryListAdapter.scrollRequest(mask)
        categoryListAdapter.updateSelectedState(mask)
      }
    }, 100L)
  }

  override fun onItemRemoved(data: List<*>, mask: Int) {

  }

  /**
   * For example, startPosition 1 with count 3 covers indices 1 to 3, so a stored selection of 4 is
   * left alone.
   */
  override fun onItemRangeChanged(data: List<*>, startPosition: Int, count: Int) {
    // Selection is restored only when the stored index lies in [startPosition, startPosition + count).
    videoListView.postDelayed({
      if (startPosition <= uiStateVideoLibrary.selectedCategory && uiStateVideoLibrary.selectedCategory < startPosition + count) {
        categoryListAdapter.scrollRequest(uiStateVideoLibrary.selectedCategory)
        categoryListAdapter.updateSelectedState(uiStateVideoLibrary.selectedCategory)
      }
    }, 100L)
  }
}
