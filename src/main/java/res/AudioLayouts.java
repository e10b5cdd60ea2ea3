package res;

import ly.img.android.R;

/**
 * Layout resources of the audio overlay tool: its two panels and its list items.
 */
public abstract class AudioLayouts {
  public static final int audioGalleryToolPanel = R.layout.imgly_panel_tool_audio_gallery;
  public static final int audioOverlayOptionsPanel = R.layout.imgly_panel_tool_audio_overlay_options;
  public static final int track = R.layout.imgly_list_item_tool;
  public static final int fragment = R.layout.imgly_list_item_tool;
}
