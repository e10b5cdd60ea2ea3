/*
 * Names id resources from the generated R class; a view given one with setId can be found again
 * with findViewById.
 */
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
  /**
   * If two views in one hierarchy shared an id here, findViewById would return whichever it
   * reaches first.
   */
  public static final int seekSlider = R.id.seek_slider;
  public static final int titleArtistText = R.id.titleArtistText;
  public static final int volumeSlider = R.id.volumeSlider;
  public static final int quickOptionList = R.id.quickOptionList;
  public static final int expandView = R.id.expandView;
  public static final int songList = R.id.songList;
  public static final int customAudioContainer = R.id.customAudioContainer;
}
