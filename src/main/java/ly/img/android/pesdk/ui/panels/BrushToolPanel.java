/*
 * Drives the brush tool panel: it reads the brush, layer-list and image-display state from the
 * StateHandler, fills two option lists from UiConfigBrush, and turns option clicks into a slider
 * mode, undo or redo, opening the colour panel, or changes to BrushSettings. The mode field is the
 * shared state: onOptionClick sets it, updateSlider configures and animates the slider from it,
 * and onValueChanged writes slider values into the setting it names. Each size or hardness change
 * calls showPreview, which fades in the brush preview and schedules the PreviewPopup, whose
 * timeout ends in hidePreview. The view fields are only assigned in onAttached, so the view
 * methods depend on it having run.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import res.ItemLayouts;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.IdOptionItem;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.PreviewPopup;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import app.events.StateHandler;
import res.ListViewIds;

public class BrushToolPanel
  extends AbstractToolPanel
  implements OptionAdapter.OptionAdapterListener, SeekSlider.OnSeekListener, PreviewPopup.PopupListener
{
  public static final int LAYOUT = ItemLayouts.panel_tool_brush;
  public SeekSlider seekSlider;
  public OptionAdapter optionAdapter;
  public View previewContainer;
  public BrushToolPreviewView brushPreview;
  public PreviewPopup previewPopup;
  public HorizontalListView optionListView;
  /**
   * Raw list of option items; every loop over it casts each element to IdOptionItem.
   */
  public ArrayList optionList;
  public RecyclerView quickOptionListView;
  public OptionAdapter quickOptionAdapter;
  public ArrayList quickOptionList;
  /**
   * NONE keeps the slider hidden and ignored; SIZE and HARDNESS pick which brush setting the
   * slider edits.
   */
  public BrushMode mode = BrushMode.NONE;
  public UiConfigBrush uiConfig;
  public EditorShowState showState;
  public LayerListSettings layerListSettings;
  public BrushSettings brushSettings;
  
  @Keep
  public BrushToolPanel(StateHandler stateHandler)
  {
    super(stateHandler);
    // The four state objects are looked up once here and kept for the panel's lifetime.
    uiConfig = (UiConfigBrush) stateHandler.getSettings(UiConfigBrush.class);
    showState = (EditorShowState) stateHandler.getState(EditorShowState.class);
    layerListSettings = (LayerListSettings) getStateHandler().getSettings(LayerListSettings.class);
    brushSettings = (BrushSettings) stateHandler.getSettings(BrushSettings.class);
    // Writes the configured default colour through setBrushColor, the same call
    // ColorOptionBrushToolPanel.setColor uses, but only while no colour is set, so an existing value is kept.
    if (!brushSettings.getHasBrushColor()) {
      brushSettings.setBrushColor(uiConfig.getDefaultBrushColor());
    }
  }
  
  /**
   * Static accessor used by the anonymous listener in hidePreview to reach the container.
   */
  public static View getPreviewContainer(BrushToolPanel panel)
  {
    return panel.previewContainer;
  }
  
  public void onMenuStateChanged(UiStateMenu menu)
  {
    // Saves local state whenever the menu's current tool is this panel or its colour subpanel, for
    // example after the colour panel was pushed from here.
    if (menu.getCurrentTool().getPanelClass() == getClass() || menu.getCurrentTool().getPanelClass() == ColorOptionBrushToolPanel.class) {
      saveLocalState();
    }
  }
  
  public void openColorPanel()
  {
    ((UiStateMenu) getStateHandler().getState(UiStateMenu.class)).pushToolById("imgly_tool_brush_color");
  }
  
  public void showPreview()
  {
    Rect rect = showState.getImageRect();
    // The shorter side of the image on the stage; the brush size is relative to it.
    float relativeSize = Math.min(rect.width(), rect.height());
    // Example: a 800 x 600 image rect and a brush size of 0.05 give 0.05 * 600 = 30 for the
    // preview size.
    float previewSize = (float) (brushSettings.getBrushSize() * relativeSize);
    brushPreview.setSize(previewSize);
    brushPreview.setHardness(brushSettings.getBrushHardness());
    brushPreview.invalidate();
    // The fade-in runs only from GONE, which hidePreview sets when its fade-out ends; further
    // changes while the preview is visible only resize it and reschedule the popup.
    if (previewContainer.getVisibility() == View.GONE)
    {
      previewContainer.setVisibility(View.VISIBLE);
      previewContainer.setAlpha(0.0F);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(ObjectAnimator.ofFloat(previewContainer, "alpha", new float[] { 0.0F, 1.0F }));
      animatorSet.addListener(new ViewAnimatorListener(previewContainer));
      animatorSet.setDuration(300L);
      animatorSet.start();
    }
    // hides the preview again after a second without changes
    previewPopup.schedule(1000);
  }
  
  public void updateColorItem()
  {
    Iterator iterator = optionList.iterator();
    while (iterator.hasNext())
    {
      IdOptionItem item = (IdOptionItem) iterator.next();
      // Only an item that has option id 4 and is a ColorItem receives the current brush colour and
      // gets rebound in the adapter.
      if (item.getOptionId() == 4 && item instanceof ColorItem)
      {
        int color = brushSettings.getBrushColor();
        ((ColorItem) item).setColor(color);
        optionAdapter.invalidateItem(item);
      }
    }
  }
  
  public void updateSlider()
  {
    int steps;
    boolean visible;
    float min;
    float value;
    float max;
    switch (mode)
    {
      case SIZE:
      {
        Rect rect = ((EditorShowState) getStateHandler().getState(EditorShowState.class)).getImageRect();
        // Keeps the size at least one pixel of the shorter image side: for a 800 x 600 rect the
        // floor is 1 / 600 ≈ 0.00167, which replaces a smaller configured minimum.
        min = Math.max(uiConfig.getMinimumSize(), 1.0F / Math.min(rect.width(), rect.height()));
        max = uiConfig.getMaximumSize();
        value = brushSettings.getBrushSize();
        steps = 120;
        visible = true;
        break;
      }
      case HARDNESS:
        // Hardness never goes below 0.01, even if the configured minimum is lower.
        min = Math.max(uiConfig.getMinimumHardness(), 0.01F);
        max = uiConfig.getMaximumHardness();
        value = brushSettings.getBrushHardness();
        steps = 255;
        visible = true;
        break;
      // In NONE the slider is only hidden; these min, value and max are never applied, because the
      // hidden branch does not read them.
      default:
        steps = 200;
        visible = false;
        min = 0.0F;
        value = 0.0F;
        max = 1.0F;
        break;
    }
    AnimatorSet animatorSet = new AnimatorSet();
    if (visible)
    {
      // The percentage is captured before the range changes and written back afterwards, so the
      // thumb stays where it was until the value animation moves it.
      float percentageProgress = seekSlider.getPercentageProgress();
      seekSlider.setSteps(steps);
      seekSlider.setMin(min);
      seekSlider.setMax(max);
      seekSlider.setPercentageProgress(percentageProgress);
      // Animates from the value currently shown to the stored setting, so switching modes slides
      // the thumb to the new setting.
      ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(seekSlider, "value", new float[] { seekSlider.getValue(), value });
      ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(seekSlider, "alpha", new float[] { seekSlider.getAlpha(), 1.0F });
      animatorSet.playTogether(valueAnimator, alphaAnimator,
          ObjectAnimator.ofFloat(seekSlider, "translationY", new float[] { seekSlider.getTranslationY(), 0.0F }),
          ObjectAnimator.ofFloat(quickOptionListView, "translationY", new float[] { seekSlider.getTranslationY(), 0.0F }));
      int[] location = new int[2];
      seekSlider.getLocationOnScreen(location);
      // Subtracting the current translation gives the slider's on-screen top once the animation
      // has brought its translation to 0.
      updateStageOverlapping((int) (location[1] - seekSlider.getTranslationY()));
    }
    else
    {
      ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(seekSlider, "alpha", new float[] { seekSlider.getAlpha(), 0.0F });
      animatorSet.playTogether(alphaAnimator,
          ObjectAnimator.ofFloat(seekSlider, "translationY", new float[] { seekSlider.getTranslationY(), seekSlider.getHeight() }),
          ObjectAnimator.ofFloat(quickOptionListView, "translationY", new float[] { seekSlider.getTranslationY(), seekSlider.getHeight() }));
      // While the slider is hidden, -1 is passed instead of a screen position.
      updateStageOverlapping(-1);
    }
    View[] views = { seekSlider };
    animatorSet.addListener(new ViewAnimatorListener(views));
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.setDuration(300L);
    animatorSet.start();
  }
  
  @Override
  public void onValueChanged(SeekSlider slider, float value)
  {
    // In NONE, slider changes are not written to any setting.
    switch (mode)
    {
      case SIZE:
        brushSettings.setBrushSize(value);
        showPreview();
        break;
      case HARDNESS:
        brushSettings.setBrushHardness(value);
        showPreview();
        break;
      default:
        break;
    }
  }
  
  @Override
  public Animator createExitAnimator(View view)
  {
    AnimatorSet animatorSet = new AnimatorSet();
    // Slides the view down by the option list's height while fading it out; createShowAnimator
    // plays the reverse.
    animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0F, 0.0F }),
        ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, optionListView.getHeight() }));
    animatorSet.addListener(new ViewAnimatorListener(view));
    animatorSet.setDuration(300L);
    return animatorSet;
  }
  
  public ArrayList createQuickOptionList()
  {
    return uiConfig.getQuickOptionList();
  }
  
  @Override
  public Animator createShowAnimator(View view)
  {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0F, 1.0F }),
        ObjectAnimator.ofFloat(view, "translationY", new float[] { optionListView.getHeight(), 0.0F }));
    animatorSet.addListener(new ViewAnimatorListener(view));
    // The show animation runs with no duration while the menu's tool id is the brush tool itself,
    // and takes 300 ms otherwise.
    animatorSet.setDuration("imgly_tool_brush".equals(((UiStateMenu) getStateHandler().getState(UiStateMenu.class)).getToolId()) ? 0L
        : 300L);
    return animatorSet;
  }
  
  @Override
  public void onStateChanged(Enum popupType)
  {
    // Every popup state change, whatever its type, ends in hidePreview.
    onPopupTimeout(popupType);
  }
  
  @Override
  public void onSeekFinished(SeekSlider slider, float value) {}
  
  @Override
  public Class[] getHistorySettings()
  {
    // Only BrushSettings is listed for this panel's history.
    return new Class[] { BrushSettings.class };
  }
  
  @Override
  public int getLayoutResource()
  {
    return LAYOUT;
  }
  
  @Override
  public void onAttached(Context context, View view)
  {
    super.onAttached(context, view);
    // Activated here and deactivated again in onBeforeDetach.
    brushSettings.setActivated(true);
    seekSlider = (SeekSlider) view.findViewById(ListViewIds.seekSlider);
    optionListView = (HorizontalListView) view.findViewById(ListViewIds.optionList);
    previewContainer = view.findViewById(ListViewIds.previewContainer);
    quickOptionListView = (RecyclerView) view.findViewById(ListViewIds.quickOptionList);
    brushPreview = (BrushToolPreviewView) view.findViewById(ListViewIds.brushPreview);
    // The panel listens to its own popup; onStateChanged forwards every callback to
    // onPopupTimeout.
    previewPopup = new PreviewPopup(null).setListener(this);
    if (previewContainer != null) {
      previewContainer.setVisibility(View.GONE);
    }
    if (seekSlider != null)
    {
      // Starting values only; updateSlider sets the real steps, range and value once a mode is
      // chosen.
      seekSlider.setAlpha(0.0F);
      seekSlider.setMin(0.0F);
      seekSlider.setMax(100.0F);
      seekSlider.setValue(100.0F);
      seekSlider.setOnSeekBarChangeListener(this);
      // Posted so that resetSliderPosition runs after layout, when the slider's height used as the
      // hidden offset is known.
      seekSlider.post(() -> resetSliderPosition());
    }
    quickOptionListView = (HorizontalListView) view.findViewById(ListViewIds.quickOptionList);
    if (quickOptionListView != null)
    {
      quickOptionAdapter = new OptionAdapter();
      quickOptionList = createQuickOptionList();
      quickOptionAdapter.setData(quickOptionList);
      quickOptionAdapter.setListener(this);
      quickOptionListView.setAdapter(quickOptionAdapter);
    }
    if (optionListView != null)
    {
      optionList = createOptionList();
      optionAdapter = new OptionAdapter();
      optionAdapter.setData(optionList);
      optionAdapter.setListener(this);
      optionListView.setAdapter(optionAdapter);
    }
    // Runs after the option list is built, because it iterates optionList and rebinds through
    // optionAdapter.
    updateColorItem();
    // A mode kept in the field from earlier use is restored: the slider is reconfigured and the
    // option whose id equals mode.code is selected again.
    if (mode != BrushMode.NONE)
    {
      updateSlider();
      Iterator iterator = optionList.iterator();
      while (iterator.hasNext())
      {
        IdOptionItem item = (IdOptionItem) iterator.next();
        if (item.getOptionId() == mode.code)
        {
          optionAdapter.setSelection(item);
          break;
        }
      }
    }
  }
  
  @Override
  public int onBeforeDetach(View view, boolean revertChanges)
  {
    // Deactivated before the superclass detach logic runs.
    brushSettings.setActivated(false);
    return super.onBeforeDetach(view, revertChanges);
  }
  
  @Override
  public void onDetached() {}
  
  @Override
  public void onItemClick(AdapterItem item)
  {
    onOptionClick((IdOptionItem) item);
  }
  
  public void clearBrush()
  {
    // Adds the brush settings to the layer list through BrushSettings.addToLayerList.
    brushSettings.addToLayerList();
  }
  
  public void closeOption()
  {
    // Clearing the selection removes the option highlight; with mode NONE, updateSlider then hides
    // the slider.
    optionAdapter.setSelection(null);
    mode = BrushMode.NONE;
    updateSlider();
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
  }
  
  public ArrayList createOptionList()
  {
    return uiConfig.getOptionList();
  }
  
  public void resetBrushState()
  {
    // Resets the painting held by BrushSettings; onOptionClick saves local state right after.
    brushSettings.getPainting().reset();
  }
  
  public void hidePreview()
  {
    // Only fades out while visible; the end listener sets GONE so the next showPreview fades in
    // again.
    if (previewContainer.getVisibility() == View.VISIBLE)
    {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(ObjectAnimator.ofFloat(previewContainer, "alpha", new float[] { previewContainer.getAlpha(), 0.0F }));
      animatorSet.addListener(new ViewAnimatorListener(previewContainer));
      animatorSet.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          BrushToolPanel.getPreviewContainer(BrushToolPanel.this).setVisibility(View.GONE);
        }
      });
      animatorSet.setDuration(300L);
      animatorSet.start();
    }
  }
  
  public final void resetSliderPosition()
  {
    // Matches the hidden end state of updateSlider: transparent and pushed down by the slider's
    // height, with the quick option list moved by the same amount.
    seekSlider.setAlpha(0.0F);
    seekSlider.setTranslationY(seekSlider.getHeight());
    quickOptionListView.setTranslationY(seekSlider.getHeight());
  }
  
  /**
   * Updates the enabled state of the redo and undo items in the quick option list from the given
   * history state.
   */
  public void updateHistoryStates(HistoryState state)
  {
    ArrayList list = quickOptionList;
    if (list != null)
    {
      for (Object entry : list)
      {
        IdOptionItem option = (IdOptionItem) entry;
        if (option instanceof BindablePanelItem)
        {
          BindablePanelItem item = (BindablePanelItem) option;
          // id 2 is redo, id 3 is undo
          if (item.getOptionId() == 2 || item.getOptionId() == 3)
          {
            int id = item.getOptionId();
            boolean enabled = true;
            // Redo (2) is enabled while level 1 has a redo step, undo (3) while it has an undo step.
            if ((id != 2 || !state.hasRedo(1)) && (item.getOptionId() != 3 || !state.hasUndo(1))) {
              enabled = false;
            }
            item.setEnabled(enabled);
          }
          // Every BindablePanelItem is rebound, not just undo and redo.
          quickOptionAdapter.invalidateItem(item);
        }
      }
    }
  }
  
  public void onOptionClick(IdOptionItem item)
  {
    // Ids 1 and 5 toggle: clicking id 1 while mode is SIZE closes the option and returns, since
    // closeOption already calls updateSlider; otherwise mode becomes SIZE.
    switch (item.getOptionId())
    {
      case 1:
        if (mode == BrushMode.SIZE)
        {
          closeOption();
          return;
        }
        mode = BrushMode.SIZE;
        break;
      case 2:
        redoLocalState();
        break;
      case 3:
        undoLocalState();
        break;
      case 4:
        openColorPanel();
        mode = BrushMode.NONE;
        break;
      case 5:
        if (mode == BrushMode.HARDNESS)
        {
          closeOption();
          return;
        }
        mode = BrushMode.HARDNESS;
        break;
      case 6:
        // Closes the slider, adds the brush to the layer list, then saves local state.
        closeOption();
        clearBrush();
        saveLocalState();
        break;
      case 7:
        resetBrushState();
        saveLocalState();
        break;
      default:
        break;
    }
    // Reached by every path that did not return, including undo, redo and unknown ids, so the
    // slider is reapplied for the current mode.
    updateSlider();
  }
  
  /**
   * Refreshes the quick items; only id 6 has its enabled state recomputed, from whether the brush
   * is the top layer.
   */
  public void updateLayerItems()
  {
    ArrayList list = quickOptionList;
    if (list != null)
    {
      for (Object entry : list)
      {
        IdOptionItem option = (IdOptionItem) entry;
        if (option instanceof BindablePanelItem)
        {
          BindablePanelItem item = (BindablePanelItem) option;
          if (item.getOptionId() == 6)
          {
            LayerListSettings layers = layerListSettings;
            // The item with id 6 (to front) is enabled only while the brush is not the top layer.
            item.setEnabled(!layers.isTopLayer(brushSettings));
          }
          quickOptionAdapter.invalidateItem(item);
        }
      }
    }
  }
  
  public void onPopupTimeout(Enum popupType)
  {
    // Any timeout, whatever its popup type, hides the preview.
    hidePreview();
  }
  
  // code is the id of the option item that opens the mode
  public enum BrushMode
  {
    NONE(0),
    SIZE(1),
    HARDNESS(5);
    
    public final int code;
    
    BrushMode(int code)
    {
      this.code = code;
    }
  }
  
  public enum PreviewPopupType
  {
    BRUSH_PREVIEW_POPUP
  }
}
