/*
 * Gives each view that a caller looks up a named field holding its Android id; several fields name
 * the same id, so they find the same view in whatever layout is inflated.
 */
package res;

import ly.img.android.R;

/**
 * View ids that the panels and widgets look up in their layouts.
 */
public abstract class ListViewIds {
  public static final int editorRoot = R.id.editorRoot;
  public static final int toolContainer = R.id.toolContainer;
  public static final int menu_list = R.id.menu_list;
  /**
   * option_list, optionList, OPTION_LIST and horizontalList all hold the same id, so any layout
   * that declares option_list answers to all four names.
   */
  public static final int option_list = R.id.option_list;
  public static final int optionList = R.id.option_list;
  public static final int seekSlider = R.id.seek_slider;
  public static final int quickOptionList = R.id.quick_option_list;
  public static final int textInput = R.id.text_input;
  public static final int fontPreview = R.id.font_preview;
  public static final int previewContainer = R.id.preview_container;
  public static final int brushPreview = R.id.brush_preview;
  public static final int straightenBar = R.id.straighten_bar;
  public static final int rotateButton = R.id.rotate_button;
  public static final int flipButton = R.id.flip_button;
  /**
   * LABEL is the progress label id, while label is a separate plain label id; the letter case is
   * the only difference between the two names.
   */
  public static final int LABEL = R.id.progress_label;
  public static final int closeButton = R.id.closeButton;
  public static final int okButton = R.id.okButton;
  public static final int cancelButton = R.id.cancelButton;
  public static final int titleText = R.id.titleText;
  public static final int contentText = R.id.contentText;
  public static final int label = R.id.label;
  public static final int image = R.id.image;
  public static final int SEEK_BAR = R.id.seek_bar;
  public static final int OPTION_LIST = R.id.option_list;
  public static final int horizontalList = R.id.option_list;
  public static final int textInputContainer = R.id.text_input_container;
  public static final int fontList = R.id.font_list;
  public static final int contentView = R.id.content_view;
}
