/*
 * Shows a bitmap, drawable, resource or ImageSource, decoding sources that need it on a background
 * SourceLoader task. Bitmaps, drawables and resources are set at once. A source that needs loading
 * becomes pendingContent. The loader claims it on the main thread, decodes it at the size Content
 * resolves, and returns the result through setContentFromWorker. That method applies the result
 * only if its contentId still matches the pending request. A request with no view size yet waits
 * for onSizeChanged.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.events.StateHandler
import app.license.EditorMode
import app.license.AppContextProvider
import drawable.DrawableState
import editor.model.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.FutureTask

open class ImageSourceView : AppCompatImageView, ProviderState.Listener {

  /**
   * The default contentId takes a new number from contentCounter. The loader passes the old id
   * explicitly, so its result still matches pendingContent.
   */
  private inner class Content(
      val contentId: Int = contentCounter++,
      val resourceId: Int = 0,
      val bitmap: Bitmap? = null,
      val drawable: Drawable? = null,
      val imageSource: ImageSource? = null
  ) {

    /**
     * This is captured from the view's scale type when the request is made. Any type except CENTER
     * sizes the request to the view.
     */
    private val scaled: Boolean = scaleType != ImageView.ScaleType.CENTER

    /**
     * Only sources with no resource id, or with a non-static image, go through the loader. Other
     * sources are set as a plain resource.
     */
    val animated: Boolean = this.imageSource != null
        && (!this.imageSource.hasResourceId() || !this.imageSource.isStaticImage)

    /**
     * The loader sets this when it claims the request, so a second run skips it. It is reset when
     * loading has to wait for a size.
     */
    var acquired: Boolean = false

    private var cachedViewSize: ImageSize = ImageSize(0, 0)

    /**
     * Before layout, this returns the empty size and schedules a UI-thread read, so a later call
     * finds the size cached.
     */
    fun resolveViewSize(): ImageSize {
      if (cachedViewSize.isEmpty) {
        val w = this@ImageSourceView.width
        val h = this@ImageSourceView.height
        if (w > 0 && h > 0) cachedViewSize = ImageSize(w, h) else {
          ThreadUtils.runOnUiThread {
            cachedViewSize = ImageSize(this@ImageSourceView.width,
                this@ImageSourceView.height)
          }
        }
      }
      return cachedViewSize
    }

    private var cachedSize: ImageSize = ImageSize(0, 0)

    /**
     * The size is cached once it is non-empty. Example: with scale type CENTER, a drawable of
     * intrinsic size 48 by -1 in a 200 by 100 view gives 48 by 100. With no content at all, the
     * result is 1 by 1.
     */
    fun resolveSize(): ImageSize {
      if (cachedSize.isEmpty) {
        cachedSize = if (scaled) resolveViewSize()
        else if (null != bitmap) ImageSize(bitmap.width, bitmap.height)
        else if (null != drawable) ImageSize(
            if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else resolveViewSize().width,
            if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else resolveViewSize().height)
        else if (0 != resourceId) BitmapUtils.getResourceSize(AppContextProvider.resources, resourceId).let { ImageSize(it[0], it[1]) }
        else imageSource?.size ?: ImageSize(1, 1)
      }
      return cachedSize
    }
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs,
      defStyleAttr)

  private val sourceLoaderThread: ThreadUtils.Task =
      SourceLoader("ImageSourceView-SourceLoader-" + IndexCycler.nextIndex() + System.identityHashCode(null), this)
  /**
   * This is null when the context has no activity. In that case nothing is registered on attach or
   * removed on detach.
   */
  val stateHandler: StateHandler? = try {
    StateHandler.of(context)
  } catch (ignore: StateHandler.NoActivityException) {
    null
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler?.getState(ProviderState::class)?.addListener(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.getState(ProviderState::class)?.removeListener(this)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Only the first change from no size to a real size restarts the loader, so a request left
    // waiting for a size gets retried.
    if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && null != pendingContent) {
      sourceLoaderThread.start()
    }
  }

  override fun setImageBitmap(bitmap: Bitmap?) = setContent(Content(bitmap = bitmap))

  override fun setImageDrawable(drawable: Drawable?) = setContent(Content(drawable = drawable))

  override fun setImageResource(resourceId: Int) = setContent(Content(resourceId = resourceId))

  fun setImageSource(imageSource: ImageSource?) {
    imageSource?.setContext(context)
    return setContent(Content(imageSource = imageSource))
  }

  @Volatile private var pendingContent: Content? = null
  @Volatile private var lastContent: Content? = null
  private var contentCounter = 0

  /**
   * The bitmap and drawable checks come before the source check. As a result, a loader result that
   * carries both a bitmap or drawable and its source is set directly, and the pending request is
   * cleared.
   */
  private fun setContent(content: Content) {
    when {
      content.bitmap != null -> {
        pendingContent = null
        super.setImageBitmap(content.bitmap)
      }
      content.resourceId != 0 -> {
        pendingContent = null
        super.setImageResource(content.resourceId)
      }
      content.drawable != null -> {
        pendingContent = null
        super.setImageDrawable(content.drawable)
      }
      content.imageSource != null -> {
        // Setting the same source again does nothing. This also leaves a request that was handed
        // back unsized still pending.
        if (content.imageSource != lastContent?.imageSource) {
          if (content.animated) {
            pendingContent = content
            // With lazyUpdate set, the old image stays visible until the load finishes.
            if (!lazyUpdate) super.setImageDrawable(null)
            sourceLoaderThread.start()
          } else {
            pendingContent = null
            super.setImageResource(content.imageSource.resourceId)
          }
        }
      }
      else -> {
        pendingContent = null
        super.setImageDrawable(null)
      }
    }
    lastContent = content
  }

  private fun setContentFromWorker(content: Content) {
    ThreadUtils.runOnUiThread {
      // A result with a stale id is dropped, and the loader starts again for the newer request.
      if (null != pendingContent && pendingContent!!.contentId == content.contentId) {
        setContent(content)
      } else if (null != pendingContent) {
        sourceLoaderThread.start()
      }
    }
  }

  private class SourceLoader(name: String, private val view: ImageSourceView)
    : ThreadUtils.Task(name) {

    override fun run() {
      // The claim runs on the main thread, so checking and flagging pendingContent cannot
      // interleave with setContent. Calling get() blocks until the claim has run.
      val claim = FutureTask {
        if (null != view.pendingContent && !view.pendingContent!!.acquired) {
          view.pendingContent!!.acquired = true
          view.pendingContent
        } else null
      }
      ThreadUtils.runOnMainThread(claim)
      claim.get()?.let { content ->
        content.imageSource?.let { source ->
          val size = content.resolveSize()
          val hasSize = !size.isEmpty
          if (hasSize) {
            // A GIF keeps its animated drawable only when the global switch is on and the editor
            // mode is not PESDK.
            val isGif = gifAnimationEnabled && view.backend != EditorMode.PESDK
                && source.imageFormat === ImageFileFormat.GIF
            // Stateful sources also keep their drawable. All other sources are decoded to a bitmap
            // at the resolved size, for the view's current drawable state.
            val isStateList = source.isStateful()
            view.setContentFromWorker(when {
              isGif -> view.Content(content.contentId, drawable = source.drawable, imageSource = source)
              isStateList -> view.Content(content.contentId, drawable = source.drawable,
                  imageSource = source)
              else -> view.Content(content.contentId,
                  bitmap = source.getBitmap(size.width, size.height, true, DrawableState(*view.drawableState)),
                  imageSource = source)
            })
          } else {
            // The request is released and handed back. setContent then finds the same source and
            // does nothing, so the request waits for onSizeChanged.
            content.acquired = false
            view.setContentFromWorker(content)
          }
        }
      }
    }

  }

  var lazyUpdate = false

  /**
   * This is read once at construction and used only in the GIF check.
   */
  private var backend = EditorMode.of(context)

  companion object {
    // Whether GIF sources are shown as animated drawables.
    @JvmField var gifAnimationEnabled = true
  }

}
