/*
 * Displays the current title from UiState, fading and sliding one title view out as the next one
 * comes in. contentViews lists the title views, with the newest last. onAttach adds a blank first
 * view, and the first showTitle call reuses it. Each later call adds a view that animates in while
 * the previous one leaves, and the previous one is removed when the animation ends.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.events.StateHandler
import ly.img.android.pesdk.ui.activity.ActivityUtils
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorListener
import res.R
import ui.state.StateFrameLayout
import app.picker.ViewUtils

open class ImgLyTitleBar : StateFrameLayout {

  /**
   * These are lazy, so the state models are fetched from stateHandler on first use instead of
   * during construction.
   */
  private val uiState: UiState by lazy { stateHandler.getStateModel(UiState::class.java) }
  private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }

  private val inflater: LayoutInflater
  private val contentViews = ArrayList<View>()
  private var initialTitle = true
  private val container: ViewGroup?
  private val tabBar: ImgLyTabBar?
  private val tabContentStyle: Int

  override fun onAttach(stateHandler: StateHandler) {
    super.onAttach(stateHandler)

    // This runs only when the theme sets tabContentStyle and a tabBar exists. The ancestor with
    // that id must be a NullContextView, otherwise an exception is thrown.
    if (0 != tabContentStyle && tabBar != null) {
      tabBar.tabContentHolder = ViewUtils.run { findAncestorViewById(tabContentStyle) } as? NullContextView
        ?: throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")
    }

    // This blank, invisible view is the entry that showTitle first reads as the previous title.
    addTitleView(true).let { view ->
      if (view is TextView) view.text = ""
      view.visibility = View.INVISIBLE
    }
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
      super(context, attrs, defStyle) {
    inflater = ActivityUtils.getInflater(context, defStyle).also { inflater ->
      inflater.inflate(R.layout.imgly_item_title_bar, this)
    }
    container = findViewById(R.id.container)
    tabBar = findViewById(R.id.tabBar)

    val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.ImgLyTitleBar, defStyle, 0)
    tabContentStyle = ta.getResourceId(R.styleable.ImgLyTitleBar_tabContentStyle, 0)
    ta.recycle()
  }

  enum class TitleAnimation {
    TOP_TO_BOTTOM,
    BOTTOM_TO_TOP
  }

  open fun updateTitle() {
    uiState.setMenuState(menuState)
    uiState.title?.let { it ->
      showTitle(it.getText(), false, menuState.isRoot)
    }
  }

  /**
   * Unlike updateTitle, this passes true for fromBottom, so the title moves bottom to top.
   */
  open fun animateTitle() {
    uiState.setMenuState(menuState)
    uiState.title?.let { it ->
      showTitle(it.getText(), true, menuState.isRoot)
    }
  }

  fun showTitle(text: CharSequence?, fromBottom: Boolean, isRoot: Boolean) {
    container?.let {
      // This needs a view that onAttach has already put in contentViews. An empty list throws
      // here.
      val previousTitle = contentViews[contentViews.size - 1]
      val currentTitle: View
      // The first title reuses the view from onAttach, so nothing animates for it.
      if (initialTitle) {
        initialTitle = false
        currentTitle = previousTitle
      } else {
        currentTitle = addTitleView(isRoot)
      }
      if (currentTitle is TextView) currentTitle.text = text
      currentTitle.visibility = View.VISIBLE
      if (previousTitle !== currentTitle) {
        if (fromBottom) {
          animateTransition(previousTitle, currentTitle, TitleAnimation.BOTTOM_TO_TOP)
        } else {
          animateTransition(previousTitle, currentTitle, TitleAnimation.TOP_TO_BOTTOM)
        }
      }
    }
  }

  fun animateTransition(disappearingTitle: View, incomingTitle: View, direction: TitleAnimation) {
    // The offsets are half the bar's height. For a 100 px bar, TOP_TO_BOTTOM moves the old title
    // to 50 while the new one moves from -50 to 0. BOTTOM_TO_TOP flips the signs.
    val totalHeight = height.toFloat()
    val animatorSet = AnimatorSet()
    when (direction) {
      TitleAnimation.TOP_TO_BOTTOM -> {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(disappearingTitle, "alpha", disappearingTitle.alpha, 0.0f),
            ObjectAnimator.ofFloat(incomingTitle, "alpha", 0.0f, incomingTitle.alpha),
            ObjectAnimator.ofFloat(disappearingTitle, "translationY",
                disappearingTitle.translationY, totalHeight / 2.0f),
            ObjectAnimator.ofFloat(incomingTitle, "translationY", -totalHeight / 2.0f, 0.0f))
      }
      TitleAnimation.BOTTOM_TO_TOP -> {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(disappearingTitle, "alpha", disappearingTitle.alpha, 0.0f),
            ObjectAnimator.ofFloat(incomingTitle, "alpha", 0.0f, incomingTitle.alpha),
            ObjectAnimator.ofFloat(disappearingTitle, "translationY",
                disappearingTitle.translationY, -totalHeight / 2.0f),
            ObjectAnimator.ofFloat(incomingTitle, "translationY", totalHeight / 2.0f, 0.0f))
      }
    }
    // The animators have already captured the incoming view's alpha as their end value. Zeroing it
    // only now means the view fades up to its former alpha.
    incomingTitle.alpha = 0.0f
    // The callback drops the old view from contentViews and, if it is a TextView, from the
    // container. Each overlapping transition removes only its own outgoing view.
    animatorSet.addListener(AnimatorListener(null, {
      contentViews.remove(disappearingTitle)
      if (disappearingTitle is TextView) {
        container?.removeView(disappearingTitle)
      }
    }))
    animatorSet.interpolator = AccelerateDecelerateInterpolator()
    animatorSet.duration = 500
    animatorSet.start()
  }

  /**
   * Without a container, an untracked detached TextView is returned. Otherwise the new view goes
   * to index 0, behind the existing titles, and is appended to contentViews.
   */
  fun addTitleView(isRoot: Boolean): View = when (container) {
    null -> TextView(context)
    else -> (inflater.inflate(R.layout.imgly_item_title_text, container, false) as TextView).also { titleTextView ->
      container.addView(titleTextView, 0)
      contentViews.add(titleTextView)
    }
  }

  companion object
}
