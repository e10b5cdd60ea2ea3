/*
 * Layout resource ids of the sticker tool, for inflating its list items and panels.
 */
package sticker;

import ly.img.android.R;

/**
 * Layouts of the sticker selection.
 */
public abstract class StickerLayouts {
  public static final int stickers = R.layout.imgly_list_item_option;
  public static final int panel_tool_sticker = R.layout.imgly_panel_tool_sticker;
  /**
   * Reuses the frame tool's option panel layout.
   */
  public static final int stickerOptionPanel = R.layout.imgly_panel_tool_frame_option;
}
