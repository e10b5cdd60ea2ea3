/*
 * Edits the text and color of an ObviLixLayerSettings layer through an EditText and a list of
 * ColorItem2 entries. onAttached loads the text and color from the selected layer, or the color
 * from UiStateObviLix when no such layer is selected, lets pendingText override that text and
 * registers a global layout listener. On each layout pass, onGlobalLayout fits and shifts the
 * content view, the color list and the tool container into the visible screen area and sets the
 * input's line count. The show animator slides the input in and then opens the keyboard.
 * onBeforeDetach slides it out, hides the keyboard and stores the color, and on a non-animated
 * detach commits the text through saveText, which creates, updates or removes the layer.
 */
package ly.img.android.pesdk.ui.panels;

import res.ItemLayouts;
import res.ListViewIds;

import text.TextDrawer;

import app.license.AppContextProvider;
import app.picker.ViewUtils;

import geometry.RectPool;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.utils.GeometryUtils;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import obvilix.ObviLix;

/**
 * This panel edits the text of a text design layer via an EditText widget.
 */
public class LegacyObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
  TextView.OnEditorActionListener

{

  /**
   * The Layout reference of this panel with this tool.
   *
   * @see AbstractToolPanel#getLayoutResource()
   */
  public static final int layoutResource = ItemLayouts.textDesignPanel;
  public LayerListSettings layerListSettings;
  public UiConfigObviLix uiConfig;
  /**
   * Looked up from the root view because it lies outside this panel's layout, and shifted
   * vertically in onGlobalLayout.
   */
  public View contentView = null;
  public View panelView;
  public View toolContainer = null;
  /**
   * Holds the ColorItem2 entries, not fonts.
   */
  public RecyclerView fontRecycler;
  public OptionAdapter fontAdapter;
  public EditText textInput;
  public View textInputContainer;
  public ObviLixLayerSettings obviLixSettings;
  public TextDrawer textPaintHelper;
  /**
   * Color int from ColorItem2; it is changed only by onAttached and onFontSelected and written to
   * the layer only in saveText.
   */
  public int selectedColor = 0;
  /**
   * Text captured in onDetached and restored on the next onAttached; an empty value lets the
   * layer's own text be used.
   */
  public String pendingText = "";

  /**
   * This panel edits the text of a text design layer via an EditText widget.
   */
  @Keep
  public LegacyObviLixToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    // uiConfig is fetched with get, while layerListSettings comes from getSettingsModel.
    uiConfig = stateHandler.get(UiConfigObviLix.class);
    layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
  }

  /**
   * Static bridge so the show animator's anonymous listener can reach the private
   * setKeyboardVisible.
   */
  public static void applyKeyboardVisibility(LegacyObviLixToolPanel _this, boolean show) {
    _this.setKeyboardVisible(show);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Animator createExitAnimator(View view) {
    AnimatorSet animation = new AnimatorSet();

    animation.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()));

    animation.addListener(new ViewAnimatorListener(view));
    animation.setDuration(300L);

    return animation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Animator createShowAnimator(View view) {
    AnimatorSet animationSet = new AnimatorSet();

    animationSet.playTogether(
      ObjectAnimator.ofFloat(textInputContainer, "alpha", 0, 1),
      ObjectAnimator.ofFloat(textInputContainer, "translationY", textInputContainer.getHeight(), 0)
    );
    animationSet.addListener(new ViewAnimatorListener(textInputContainer));
    animationSet.setDuration(300L);
    animationSet.addListener(new Animator.AnimatorListener() {
      // onAnimationEnd also runs after a cancel, so this flag is what keeps the keyboard closed
      // when the show animation was interrupted.
      boolean _canceled = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        /* make keyboard visible if the animation ended without being canceled. */
        applyKeyboardVisibility(LegacyObviLixToolPanel.this, !_canceled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        _canceled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });


    return animationSet;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLayoutResource() {
    return layoutResource;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAttached(Context context, final View layoutView) {
    super.onAttached(context, layoutView);
    panelView = layoutView;
    // Searched from the root view because the content view is not inside layoutView.
    contentView = panelView.getRootView().findViewById(ListViewIds.contentView);

    textInput = layoutView.findViewById(ListViewIds.textInput);
    textInputContainer = layoutView.findViewById(ListViewIds.textInputContainer);
    fontRecycler = layoutView.findViewById(ListViewIds.fontList);
    toolContainer = layoutView.findViewById(ListViewIds.toolContainer);

    // Starts as a five-line multi-line input; onGlobalLayout later replaces the line count to fit
    // the visible space.
    textInput.setSingleLine(false);
    textInput.setLines(5);
    InputFilter[] filterArray = new InputFilter[1];
    // setFilters replaces any existing filters, so the TextDrawer filter is the only one applied.
    filterArray[0] = TextDrawer.createInputFilter();
    textInput.setFilters(filterArray);

    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();
    String text = "";
    // With a matching layer selected, its color and text are edited; otherwise saveText will
    // create a new layer and the last color kept in UiStateObviLix is used.
    if (layerSettings instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerSettings;
      selectedColor = obviLixSettings.getColor();
      text = obviLixSettings.getText();
    } else {
      selectedColor = getStateHandler().get(UiStateObviLix.class).getColor();
    }

    // Text kept from the previous detach wins over the layer's stored text.
    if (!pendingText.isEmpty()) {
      text = pendingText;
    }

    textInput.setText(text);
    // Puts the cursor after the last character.
    textInput.setSelection(textInput.getText().length());

    setLayoutListener(true);

    // The paint copies the input's typeface and size so that getLineHeight, used for the line
    // count in onGlobalLayout, matches the input's text.
    textPaintHelper = new TextDrawer();
    Paint textPaint = textPaintHelper.getTextPaint();
    textPaint.setTypeface(textInput.getTypeface());
    textPaint.setTextSize(textInput.getTextSize());

    fontAdapter = new OptionAdapter();


    fontAdapter.setData(uiConfig.getColorArrayList());
    // The first item whose color value equals selectedColor is selected. With no match, nothing
    // is selected.
    for (ColorItem2 colorItem : (ArrayList<ColorItem2>) uiConfig.getColorArrayList()) {
      if (colorItem.getColor().getColorInt() == selectedColor) {
        fontAdapter.setSelection(colorItem);
        fontRecycler.scrollToPosition(fontAdapter.getItemPosition(colorItem));
        break;
      }
    }
    fontRecycler.setAdapter(fontAdapter);
    // A click only updates selectedColor; the layer is changed when saveText runs.
    fontAdapter.setOnItemClickListener(item -> onFontSelected((ColorItem2) item));
  }

  /**
   * {@inheritDoc}
   *
   * @see AbstractToolPanel#onBeforeDetach(android.view.View, boolean)
   */
  @Override
  public int onBeforeDetach(View layoutView, boolean animated) {
    super.onBeforeDetach(layoutView, animated);

    // An animated detach clears the layer selection.
    if (animated) {
      layerListSettings.setSelectedLayer(null);
    }

    if (textInputContainer != null) {
      AnimatorSet animationSet = new AnimatorSet();

      // Slides from the container's current offset down by its measured height, over the same 300
      // ms returned at the end.
      animationSet.playTogether(
        ObjectAnimator.ofFloat(
          textInputContainer,
          "translationY",
          textInputContainer.getTranslationY(),
          textInputContainer.getMeasuredHeight()));
      animationSet.addListener(new ViewAnimatorListener(layoutView));
      animationSet.setDuration(300L);
      animationSet.start();
    }

    // The layout listener is removed and the offsets are reset before the keyboard closes.
    setLayoutListener(false);
    setKeyboardVisible(false);

    // Saves the color so a later attach with no matching layer starts from it.
    getStateHandler().get(UiStateObviLix.class).setColor(selectedColor);
    if (!animated && textInput != null) {
      // Text is committed only on a non-animated detach and is trimmed first, so "  Hi " is saved
      // as "Hi".
      saveText(textInput.getText().toString().trim(), selectedColor);
    }


    // Returns 300, the same as the slide-out duration above.
    return 300;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDetached() {
    // Hold the current text
    pendingText = textInput != null ? textInput.getText().toString() : null;

    // Remove the applied translationY
    View view = panelView != null ? panelView.getRootView() : null;
    // Same lookup as in onAttached, reached from the root view.
    view = view != null ? view.findViewById(ListViewIds.contentView) : null;
    if (view != null) {
      view.setTranslationY(0);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any editor action, such as Done on the keyboard, is handled like the accept button and
    // reported as consumed.
    UiStateMenu uiStateMenu = getStateHandler().get(UiStateMenu.class);
    uiStateMenu.acceptClicked();
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onGlobalLayout() {
    if (panelView == null) {
      return;
    }

    // The rect comes from RectPool and is recycled on both return paths after this point.
    final Rect visibleRect = ViewUtils.getVisibleRect(panelView.getRootView());


    final int[] viewPosition = new int[2];
    panelView.getLocationOnScreen(viewPosition);

    if (viewPosition[1] < visibleRect.top) {
      viewPosition[1] += visibleRect.top;
    }

    if (textInput == null || contentView == null || toolContainer == null) {
      RectPool.recycle(visibleRect);
      return;
    }

    // The tool container fills the visible height left over after the content view; for example,
    // 1200 visible minus a 400 content view gives 800.
    toolContainer.getLayoutParams().height = visibleRect.height() - contentView.getHeight();
    toolContainer.invalidate();

    // When the content view's bottom lies below the visible bottom, it is shifted up by the
    // overlap. For example, top 900 and height 400 give a bottom of 1300; against a visible bottom
    // of 1100 that is a shift of -200, and with no overlap the shift is 0.
    final float contentViewScreenY = ViewUtils.getViewScreenY(contentView);
    final float contentViewBottom = contentViewScreenY + contentView.getHeight();
    final float contentViewHiddenSize = contentViewBottom - visibleRect.bottom;
    contentView.setTranslationY(-Math.max(0, contentViewHiddenSize));
    // Removes the shifted content range from visibleRect so the following steps only use the space
    // that is left.
    GeometryUtils.excludeVerticalRange(visibleRect,
      contentViewScreenY + contentView.getTranslationY(),
      contentViewBottom + contentView.getTranslationY());

    // The color list gets the same overlap shift, and its range is then removed from the remaining
    // space.
    final float fontContainerScreenY = ViewUtils.getViewScreenY(fontRecycler);
    final float fontContainerBottom = fontContainerScreenY + fontRecycler.getHeight();
    final float fontContainerHiddenSize = fontContainerBottom - visibleRect.bottom;
    fontRecycler.setTranslationY(-Math.max(0, fontContainerHiddenSize));
    GeometryUtils.excludeVerticalRange(visibleRect,
      fontContainerScreenY + fontRecycler.getTranslationY(),
      fontContainerBottom + fontRecycler.getTranslationY());

    final float toolPanelScreenY = ViewUtils.getViewScreenY(toolContainer);
    // Only when the content view starts above the middle of the remaining area is the tool
    // container pushed down to just below the content's bottom.
    if (contentViewScreenY < visibleRect.centerY()) {
      toolContainer.setTranslationY(Math.max(0, contentViewBottom - toolPanelScreenY));
    }

    // A min of 1 line is kept
    int maxLines = Math.max(1, (int) (visibleRect.height() / textPaintHelper.getLineHeight()));

    // The lines are the remaining height divided by the paint's line height, so 600 / 50 gives 12.
    // They are set only on a change, because each set starts a new layout pass that calls this
    // method again.
    if (maxLines != textInput.getMaxLines()) {
      textInput.setMinLines(maxLines);
      textInput.setMaxLines(maxLines);
    }

    RectPool.recycle(visibleRect);
  }

  /**
   * Sets the activity of the layout listener
   *
   * @param isOpen is the listener open to check the screen height
   */
  public void setLayoutListener(boolean isOpen) {
    if (panelView == null) {
      return;
    }
    // Removing first keeps the listener from being registered twice when this is called with true
    // repeatedly.
    panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    if (isOpen) {
      panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    } else {
      // Make sure that every thing is reset
      textInput.setTranslationY(0);
      if (contentView != null) {
        contentView.setTranslationY(0);
      }
    }
  }

  /**
   * This opens and closes the keyboard.
   */
  private void setKeyboardVisible(boolean visible) {
    if (textInput != null) {
      // The input method service is fetched through AppContextProvider.
      InputMethodManager imm = (InputMethodManager) AppContextProvider.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (visible) {
        // The input is focused first because showSoftInput acts on the focused view.
        textInput.requestFocusFromTouch();
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  public final void onFontSelected(ColorItem2 item) {
    // Only records the chosen color; the layer is updated in saveText.
    selectedColor = item.getColor().getColorInt();
  }

  public final void saveText(String text, int color) {

    // Blank text removes the layer being edited, or does nothing when there is none.
    if (!text.trim().isEmpty()) {
      if (obviLixSettings == null) {
        StateHandler stateHandler = getStateHandler();
        UiStateObviLix uiStateObviLix = stateHandler.get(UiStateObviLix.class);
        AssetConfig assetConfig = stateHandler.get(AssetConfig.class);
        // A new layer is built from the asset whose id matches the design name stored in
        // UiStateObviLix, which the option panel sets when an asset is picked.
        ObviLixLayerSettings newSettings = stateHandler.createInstance(ObviLixLayerSettings.class,
          assetConfig.findAssetOfType(ObviLix.class, uiStateObviLix.getDesignName()));
        newSettings.setText(text);
        newSettings.setColor(color);

        // With auto-select on, the new layer is added and selected; otherwise it is added and the
        // history step is closed with saveEndState.
        if (stateHandler.get(CanvasSettings.class).getAutoSelectSprites()) {
          layerListSettings.addAndSelectLayer(newSettings);
        } else {
          layerListSettings.addLayer(newSettings);
          saveEndState();
        }
      } else {
        // An existing layer takes the new text and color and is selected again.
        obviLixSettings.setText(text);
        obviLixSettings.setColor(color);
        layerListSettings.setSelectedLayer(obviLixSettings);
      }
    } else {
      if (obviLixSettings != null) {
        layerListSettings.removeLayer(obviLixSettings);
      }
    }
  }
}
