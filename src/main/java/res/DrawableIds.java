/*
 * Gives each widget, tool, option and layer image its own field holding a drawable resource id,
 * even where many fields point at the same image. Because the fields alias, editing one drawable
 * file changes every field that points at it, while retargeting one field leaves the others on the
 * shared image.
 */
package res;

import ly.img.android.R;

/**
 * Icons and images of the widgets and list items (placeholders, see res/drawable).
 */
public abstract class DrawableIds {
  public static final int DEFAULT_THUMB = R.drawable.imgly_slider_thumb;
  public static final int defaultIcon = R.drawable.imgly_icon_default;
  /**
   * Every tool icon from compositionIcon to trimIcon, except removeBackgroundIcon, shares the one
   * generic tool drawable, so they look alike until a field is given its own resource.
   */
  public static final int compositionIcon = R.drawable.imgly_icon_tool;
  public static final int audioIcon = R.drawable.imgly_icon_tool;
  public static final int adjustmentIcon = R.drawable.imgly_icon_tool;
  public static final int brushIcon = R.drawable.imgly_icon_tool;
  public static final int filterIcon = R.drawable.imgly_icon_tool;
  public static final int focusIcon = R.drawable.imgly_icon_tool;
  public static final int frameIcon = R.drawable.imgly_icon_tool;
  public static final int overlayIcon = R.drawable.imgly_icon_tool;
  public static final int stickerIcon = R.drawable.imgly_icon_tool;
  public static final int textIcon = R.drawable.imgly_icon_tool;
  public static final int obviLixIcon = R.drawable.imgly_icon_tool;
  public static final int transformIcon = R.drawable.imgly_icon_tool;
  public static final int trimIcon = R.drawable.imgly_icon_tool;
  public static final int removeBackgroundIcon = R.drawable.imgly_icon_remove_background;
  public static final int muteUnmuteIcon = R.drawable.imgly_icon_mute;
  public static final int playPauseIcon = R.drawable.imgly_icon_play_pause;
  /**
   * imgly_icon_delete and imgly_icon_play_pause_option reuse the drawables of optionIcon9 and
   * playPauseIcon, so a new delete or play-pause image has to be set in each field that should
   * show it.
   */
  public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
  public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause;
  public static final int undoIcon = R.drawable.imgly_icon_undo;
  public static final int redoIcon = R.drawable.imgly_icon_redo;
  public static final int addPersonalSticker = R.drawable.imgly_icon_personal_sticker;
  /**
   * The optionIcon fields and the option fields reuse the same few drawables: optionIcon6,
   * optionIcon7, option3 and option4 all show the flip icon, optionIcon8 and option6 the to-front
   * icon, and optionIcon9 and option7 the delete icon.
   */
  public static final int optionIcon6 = R.drawable.imgly_icon_flip;
  public static final int optionIcon7 = R.drawable.imgly_icon_flip;
  public static final int optionIcon8 = R.drawable.imgly_icon_to_front;
  public static final int optionIcon9 = R.drawable.imgly_icon_delete;
  public static final int optionIcon13 = R.drawable.imgly_icon_duration;
  /**
   * filterIcon0 and addVideoClip both show the add icon.
   */
  public static final int filterIcon0 = R.drawable.imgly_icon_add;
  public static final int addVideoClip = R.drawable.imgly_icon_add;
  /**
   * option1And2 shows the default icon, the same drawable as defaultIcon.
   */
  public static final int option1And2 = R.drawable.imgly_icon_default;
  public static final int option3 = R.drawable.imgly_icon_flip;
  public static final int option4 = R.drawable.imgly_icon_flip;
  public static final int option5 = R.drawable.imgly_icon_straighten;
  public static final int option6 = R.drawable.imgly_icon_to_front;
  public static final int option7 = R.drawable.imgly_icon_delete;
  public static final int option13 = R.drawable.imgly_icon_adjust;
  public static final int option14 = R.drawable.imgly_icon_replace;
  public static final int option16 = R.drawable.imgly_icon_duration;
  /**
   * Each pair names a first and a second layer drawable; all four pairs share the same two images,
   * so the first field of every pair is the fill layer and the second the frame layer.
   */
  public static final int colorFillFirst = R.drawable.imgly_layer_fill;
  public static final int colorFillSecond = R.drawable.imgly_layer_frame;
  public static final int thumbnailFirstLayer = R.drawable.imgly_layer_fill;
  public static final int thumbnailSecondLayer = R.drawable.imgly_layer_frame;
  public static final int imagePair3First = R.drawable.imgly_layer_fill;
  public static final int imagePair3Second = R.drawable.imgly_layer_frame;
  public static final int imagePair4First = R.drawable.imgly_layer_fill;
  public static final int imagePair4Second = R.drawable.imgly_layer_frame;
  public static final int brightness = R.drawable.imgly_icon_light;
  /**
   * firstToggle and secondToggle reuse the undo and redo icons instead of images of their own.
   */
  public static final int firstToggle = R.drawable.imgly_icon_undo;
  public static final int secondToggle = R.drawable.imgly_icon_redo;
  /**
   * These filter icons reuse the edit, flip and straighten icons that other fields of this class
   * also name.
   */
  public static final int filterIcon1 = R.drawable.imgly_icon_edit;
  public static final int filterIcon6 = R.drawable.imgly_icon_flip;
  public static final int filterIcon7 = R.drawable.imgly_icon_flip;
  public static final int filterIcon10 = R.drawable.imgly_icon_straighten;
  public static final int audioPlain = R.drawable.imgly_icon_audio;
  public static final int items = R.drawable.imgly_icon_items;
}
