/*
 * Shows the video composition's parts as a horizontal list, with an extra add tile when the
 * library flag is set, and lets the user add clips or reorder them by dragging. Attaching to a
 * state handler reads the library flag and posts adapter setup. That setup wraps the composition's
 * part list so each part shows as a VideoItem, then attaches a drag helper. Picking the add tile
 * launches a picker whose video results are appended to the composition on the UI thread. Dragging
 * only moves rows visually in onMove, and clearView then writes the final position to the
 * composition settings.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.events.StateHandler
import app.license.AppContextProvider
import app.license.LicenseMessages
import app.license.MediaKind

import composer.ComposerLayouts

import java.lang.reflect.InvocationTargetException

import editor.Part as CompositionPart
import editor.model.ReadOnlyList
import editor.model.VideoClip

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils

@Suppress("ACCIDENTAL_OVERRIDE")
open class VideoComposerView @Keep @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0,
) : HorizontalListView(context, attrs, defStyle) {

  /**
   * Throws if read while the parent holds no handler, so the lazy state models below must not be
   * touched before onAttached.
   */
  override val stateHandler: StateHandler get() = super.stateHandler!!

  /**
   * Resolved on first use through stateHandler, so the first access must come after attachment.
   */
  private val uiConfigLazy =
    lazy { stateHandler.getStateModel(UiConfigComposition::class.java) }
  private val uiConfig by uiConfigLazy

  private val menuStateLazy = lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
  private val menuState by menuStateLazy

  private val videoStateLazy = lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val videoState by videoStateLazy

  private val videoCompositionSettingsLazy =
    lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
  private val videoCompositionSettings by videoCompositionSettingsLazy

  /**
   * setListAdapter replaces this field, and the touch callback and picker result read it at call
   * time, so they always act on the newest adapter.
   */
  private var adapter = OptionAdapter()

  /**
   * Items are set before the adapter is installed so the first layout sees them, and the selection
   * listener is wired last.
   */
  private fun setListAdapter(list: List<AdapterItem>) {
    adapter = OptionAdapter()
    adapter.setItems(list)
    setAdapter(adapter)
    adapter.setOnItemSelectedListener(::onItemSelected)
  }

  override fun onAttached(stateHandler: StateHandler?) {
    super.onAttached(stateHandler)

    // Reads the flag from the handler passed in, and post defers the adapter build until the
    // view's message queue runs it.
    val libraryEnabled = stateHandler!!.getStateModel(UiConfigComposition::class).isLibraryEnabled
    post { setupAdapter(libraryEnabled) }
  }

  override fun onDetached(stateHandler: StateHandler?) {
    super.onDetached(stateHandler)

    // Detaches the current drag helper from this list and resets the lazy, so a later setupAdapter
    // builds and attaches a fresh helper.
    touchHelper.reset {
      it.attachToRecyclerView(null)
    }
    // Stops the old adapter from calling back into a detached view.
    adapter.setOnItemSelectedListener(null)
  }

  fun openVideoPicker() {
    // isVideoLibraryEnabled invokes the library panel's openIfEnabled, and only a false result
    // leads to the external picker below.
    if (!isVideoLibraryEnabled()) {
      val activity = (context as BaseActivity).activity
      val intent = Intent(uiConfig.intentAction)
      // Lets this app read the URIs the picker returns.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

      try {
        // The picker's result code and intent are passed on to videoPickerResult.
        activity.startActivityForResult(intent) { resultCode, data ->
          videoPickerResult(resultCode, data)
        }
      } catch (e: ActivityNotFoundException) {
        // Raised when no installed activity handles uiConfig.intentAction.
        Toast.makeText(AppContextProvider.context, LicenseMessages.noActivity, Toast.LENGTH_LONG).show()
      }
    }
  }

  fun isVideoLibraryEnabled(): Boolean {
    // The library panel is optional, so it is looked up by reflection
    return try {
      // invoke with a null receiver needs openIfEnabled to be static, and its Boolean result is
      // returned as is. Any of the reflective failures caught below, including an exception thrown
      // inside the method, yields false.
      VideoLibraryToolPanel::class.java.getDeclaredMethod("openIfEnabled", StateHandler::class.java)
        .invoke(null, (context as BaseActivity).stateHandler) as Boolean
    } catch (throwable: NoClassDefFoundError) {
      false
    } catch (throwable: ClassNotFoundException) {
      false
    } catch (throwable: NoSuchMethodException) {
      false
    } catch (throwable: IllegalAccessException) {
      false
    } catch (throwable: InvocationTargetException) {
      false
    }
  }

  private fun setupAdapter(
    withLibrary: Boolean,
  ) {
    // With the library enabled, one extra item built by the factory is added beside the parts, so
    // three parts give four rows. Otherwise the rows match the parts one for one.
    setListAdapter(
      ReadOnlyList(
        videoCompositionSettings.parts,
        if (withLibrary) ({ _: Int -> VideoAddItem() }) else null,
        if (withLibrary) 1 else 0,
        { VideoItem(it as CompositionPart) }
      ) as List<AdapterItem>
    )
    // Reading value runs the lazy initializer on first use, which creates the helper and attaches
    // it to this view.
    touchHelper.value.attachToRecyclerView(this)
    itemAnimator = DefaultItemAnimator()
  }

  private fun onItemSelected(item: AdapterItem) {
    when (item) {
      is VideoAddItem -> openVideoPicker()
      is VideoItem -> {
        videoState.setVideo(item.video)
        // Makes the tapped part the current video before the trim tool opens, so that tool works
        // on it.
        menuState.pushToolById("imgly_tool_composition_trim")
      }
    }
  }

  private fun videoPickerResult(resultCode: Int, data: Intent?) {
    // A null intent, as from a cancelled picker, adds nothing.
    if (data == null) {
      return
    }
    if (resultCode == android.app.Activity.RESULT_OK) {
      val sources = ArrayList<VideoClip>()
      val clipData = data.clipData
      // A multi-selection arrives as clipData. Its entries that fail to resolve or are not video
      // are dropped without a message.
      if (clipData != null) {
        for (i in 0 until clipData.itemCount) {
          val item = clipData.getItemAt(i)
          val uri = item.uri?.let { UriUtils.resolve(stateHandler, it) }
          if (uri != null && MediaKind.kindOf(uri) == MediaKind.VIDEO) {
            sources.add(VideoClip(uri))
          }
        }
      } else {
        val uri = data.data?.let { UriUtils.resolve(stateHandler, it) }
        if (uri != null && MediaKind.kindOf(uri) == MediaKind.VIDEO) {
          sources.add(VideoClip(uri))
        } else {
          // Only the single-result path warns when the URI is missing or is not a video.
          Toast.makeText(AppContextProvider.context, LicenseMessages.invalidVideo, Toast.LENGTH_LONG).show()
        }
      }

      // Parts are added and the adapter refreshed on the UI thread, so the list and the
      // composition change together.
      ThreadUtils.runOnUiThread {
        for (source in sources) {
          videoCompositionSettings.addPart(source)
        }
        adapter.refresh()
        adapter.notifyDataSetChanged()
      }
    }
  }

  private val touchHelper = ResettableLazy(initializer = {
    ItemTouchHelper(TouchCallback()).also { it.attachToRecyclerView(this@VideoComposerView) }
  })

  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
    0
  ) {
    // The last target accepted by onMove. A non-null value in clearView means the drag actually
    // moved a row.
    private var latestTarget: RecyclerView.ViewHolder? = null

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // Only positions up to itemCount - 2 may be dragged. With four rows, positions 0 to 2 move
      // and position 3 is fixed.
      return if (viewHolder.adapterPosition <= adapter.itemCount - 2) {
        super.getDragDirs(recyclerView, viewHolder)
      } else 0
    }

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }

    override fun onMove(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder,
      target: RecyclerView.ViewHolder,
    ): Boolean {
      val oldP = viewHolder.adapterPosition
      val newP = target.adapterPosition
      val maxPos = adapter.itemCount - 2

      // Both ends must lie in the draggable range and both holders must be clip holders. Otherwise
      // the move is refused and the pending long press is cancelled.
      if (oldP <= maxPos && newP <= maxPos) {
        val v1 = this@VideoComposerView.getCurrentViewHolder(viewHolder) as? VideoItemViewHolder
        val v2 = this@VideoComposerView.getCurrentViewHolder(target) as? VideoItemViewHolder

        if (v1 != null && v2 != null) {
          latestTarget = target
          // Only the adapter animation changes here. The composition order is written in
          // clearView.
          adapter.notifyItemMoved(oldP, newP)
          return true
        }
      }
      cancelLongPress()
      return false
    }

    // Autoscroll speed is a tenth of the overflow whatever the elapsed time, so 50 px out of
    // bounds scrolls 5 px per step.
    override fun interpolateOutOfBoundsScroll(
      recyclerView: RecyclerView,
      viewSize: Int,
      viewSizeOutOfBounds: Int,
      totalSize: Int,
      msSinceStartScroll: Long,
    ) = viewSizeOutOfBounds / 10

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      val target = latestTarget ?: return

      // After the notifyItemMoved calls, the dragged holder's adapter position is its drop
      // position.
      val toPos = viewHolder.adapterPosition

      if (toPos <= adapter.itemCount - 2) {
        val v1 = this@VideoComposerView.getCurrentViewHolder(viewHolder) as? VideoItemViewHolder
        val v2 = this@VideoComposerView.getCurrentViewHolder(target) as? VideoItemViewHolder

        if (v1 != null && v2 != null) {
          val settings = videoCompositionSettings
          // movePart and the full refresh run while the part-list read lock is held, and the
          // finally block releases it even if the move throws.
          settings.acquirePartListReadLock()
          try {
            settings.parts
            v1.data?.video?.let { video ->
              videoCompositionSettings.movePart(video, toPos)
              adapter.notifyDataSetChanged()
            }
          } finally {
            settings.releasePartListReadLock()
          }
        }
      }
      // Cleared so the next drag starts with no recorded target.
      latestTarget = null
    }
  }

  @Keep
  class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
    /**
     * Null when the bound item is not a VideoItem, such as the add tile, which uses this same
     * holder class.
     */
    var data: VideoItem? = null

    override fun bindData(item: BaseItem?) {
      super.bindData(item)
      data = item as? VideoItem
    }
  }

  /**
   * Shows one composition part, using the thumbnail from that part's source.
   */
  @Keep
  class VideoItem(val video: CompositionPart) :
    BaseItem(null, video.source.getThumbnailImageSource()) {
    override fun isSelectable(): Boolean = true

    companion object {
      @JvmField
      @Suppress("UNUSED")
      val CREATOR = object : Parcelable.Creator<VideoItem> {

        override fun createFromParcel(source: Parcel) = VideoItem(TODO())

        override fun newArray(size: Int): Array<VideoItem?> {
          return arrayOfNulls(size)
        }

      }
    }

    override fun getLayout() = ComposerLayouts.videoItem

    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    /**
     * Identity equality, so two items built for the same part are still different items. This
     * matches the inherited hashCode.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode(): Int {
      return super.hashCode()
    }

    override fun toString(): String {
      return name ?: "unknown"
    }

  }

  override fun onDragEvent(event: DragEvent): Boolean {
    val result = super.onDragEvent(event)
    return result
  }

  @Keep
  class VideoAddItem : BaseItem("Video1") {

    override fun isSelectable(): Boolean = false

    companion object {
      @JvmField
      @Suppress("UNUSED")
      val CREATOR = object : Parcelable.Creator<VideoAddItem> {

        override fun createFromParcel(source: Parcel) = VideoAddItem()

        override fun newArray(size: Int): Array<VideoAddItem?> {
          return arrayOfNulls(size)
        }

      }
    }

    override fun getLayout() = ComposerLayouts.addItem

    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    /**
     * Equal only to another VideoAddItem, and comparing with null gives false.
     */
    override fun equals(other: Any?) = VideoAddItem::class == other?.let { it::class }

    override fun hashCode(): Int {
      return 0
    }
  }

}
