package res;

import ly.img.android.R;

/**
 * Ids that the code gives to views it creates.
 */
public abstract class ViewIds {
  public static final int tooltipPopup = R.id.imgly_tooltip_popup;
  public static final int confirmDialog = R.id.imgly_confirm_dialog;
  public static final int stageView = R.id.imgly_stage_view;
  public static final int quickOptions = R.id.quick_options;
  public static final int seekSlider = R.id.seek_slider;
}
