/*
 * Gathers the resource ids that the composition panels inflate and look up, so panel code refers
 * to them through one class.
 */
package composer;

import ly.img.android.R;

/**
 * Layouts and view ids of the video composition panels and their clip list.
 */
public abstract class ComposerLayouts {
  /**
   * Clip entries and the add entry share one list item layout.
   */
  public static final int videoItem = R.layout.imgly_list_item_option;
  public static final int addItem = R.layout.imgly_list_item_option;
  public static final int compositionPanel = R.layout.imgly_panel_tool_composition;
  public static final int trimPanel = R.layout.imgly_panel_tool_composition_trim;
  /**
   * The remaining constants are view ids, not layouts.
   */
  public static final int composerList = R.id.composer_list;
  public static final int playPauseToggle = R.id.playPauseToggle;
  public static final int trimSlider = R.id.trimSlider;
  public static final int startSlider = R.id.clip_start_slider;
  public static final int endSlider = R.id.clip_end_slider;
  public static final int startLabel = R.id.startTimeLabel;
  public static final int endLabel = R.id.endTimeLabel;
}
