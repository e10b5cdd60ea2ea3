/*
 * Names the layout resource each part of the editor inflates: the editor activity, tool panels,
 * list items, popups and widgets. Many names share one layout, mostly the generic tool item and
 * option item, so the field names tell the callers apart while the resources behind them do not.
 */
package res;

import ly.img.android.R;

/**
 * Layout resources of the editor's panels, list items and widgets.
 */
public abstract class ItemLayouts {
  public static final int editorActivity = R.layout.imgly_activity_editor;
  public static final int panel_tool_menu = R.layout.imgly_panel_tool_menu;
  public static final int panel_tool_transform = R.layout.imgly_panel_tool_transform;
  /**
   * defaultItem, folder_item, crop_item, listOptionItem, group, fragment, plain and list all
   * inflate the generic tool list item; giving one of them its own layout changes only the callers
   * of that field.
   */
  public static final int defaultItem = R.layout.imgly_list_item_tool;
  /**
   * optionItem, addPersonalStickerItem, checkable, frame_item, frame_none_item, both overlay
   * items, blendModeItem, iconItem, toolItem, range, video and obviLixItem all inflate the generic
   * option list item, so they all carry the same views.
   */
  public static final int optionItem = R.layout.imgly_list_item_option;
  public static final int textToolPanel = R.layout.imgly_panel_tool_text;
  public static final int textOptionToolPanel = R.layout.imgly_panel_tool_text_options;
  public static final int textFontToolPanel = R.layout.imgly_panel_tool_text_font;
  public static final int font_item = R.layout.imgly_list_item_font;
  public static final int font_preview_item = R.layout.imgly_list_item_font_preview;
  public static final int addPersonalStickerItem = R.layout.imgly_list_item_option;
  /**
   * adjustableColorItem, colorItem and colorOptionItem share one colour list item layout.
   */
  public static final int adjustableColorItem = R.layout.imgly_list_item_color;
  public static final int folder_item = R.layout.imgly_list_item_tool;
  public static final int checkable = R.layout.imgly_list_item_option;
  public static final int crop_item = R.layout.imgly_list_item_tool;
  public static final int crop_mask_item = R.layout.imgly_list_item_crop_mask;
  /**
   * panel_tool_color and panel_tool_frame inflate the same option list panel.
   */
  public static final int panel_tool_color = R.layout.imgly_panel_tool_option_list;
  public static final int panel_tool_frame = R.layout.imgly_panel_tool_option_list;
  public static final int panel_tool_frame_option = R.layout.imgly_panel_tool_frame_option;
  public static final int panel_tool_brush = R.layout.imgly_panel_tool_brush;
  public static final int frame_item = R.layout.imgly_list_item_option;
  public static final int frame_none_item = R.layout.imgly_list_item_option;
  public static final int overlayItem = R.layout.imgly_list_item_option;
  public static final int overlayItemWithPreview = R.layout.imgly_list_item_option;
  public static final int blendModeItem = R.layout.imgly_list_item_option;
  public static final int colorItem = R.layout.imgly_list_item_color;
  public static final int colorOptionItem = R.layout.imgly_list_item_color;
  /**
   * PROGRESS_VIEW and FLOAT_SLIDER are whole widget layouts, not list items.
   */
  public static final int PROGRESS_VIEW = R.layout.imgly_widget_progress;
  public static final int tooltipPopup = R.layout.imgly_popup_tooltip;
  public static final int confirmDialog = R.layout.imgly_popup_confirm;
  public static final int FLOAT_SLIDER = R.layout.imgly_widget_float_slider;
  public static final int iconItem = R.layout.imgly_list_item_option;
  public static final int toolItem = R.layout.imgly_list_item_option;
  public static final int range = R.layout.imgly_list_item_option;
  public static final int listOptionItem = R.layout.imgly_list_item_tool;
  public static final int adjustmentPanel = R.layout.imgly_panel_tool_adjustment;
  public static final int divider = R.layout.imgly_list_item_divider;
  public static final int focusToolPanel = R.layout.imgly_panel_tool_focus;
  public static final int filterPanel = R.layout.imgly_panel_tool_filter;
  public static final int group = R.layout.imgly_list_item_tool;
  public static final int fragment = R.layout.imgly_list_item_tool;
  public static final int plain = R.layout.imgly_list_item_tool;
  public static final int list = R.layout.imgly_list_item_tool;
  public static final int video = R.layout.imgly_list_item_option;
  public static final int obviLixItem = R.layout.imgly_list_item_option;
  /**
   * textDesignToolPanel reuses the text options panel of textOptionToolPanel, while
   * textDesignPanel has a layout of its own.
   */
  public static final int textDesignPanel = R.layout.imgly_panel_tool_text_design;
  public static final int textDesignToolPanel = R.layout.imgly_panel_tool_text_options;
}
