/*
 * Colour subpanel for the brush: it routes the base panel's colour reads and writes to
 * BrushSettings and takes its palette from UiConfigBrush, so a colour set here is what
 * BrushToolPanel.updateColorItem shows. getHistoryLevel returns -1 rather than a level number.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import app.events.StateHandler;

public class ColorOptionBrushToolPanel
  extends ColorOptionToolPanel
{
  public BrushSettings brushSettings;
  public UiConfigBrush uiConfig;
  
  @Keep
  public ColorOptionBrushToolPanel(StateHandler stateHandler)
  {
    super(stateHandler);
    brushSettings = (BrushSettings) stateHandler.getSettings(BrushSettings.class);
    uiConfig = (UiConfigBrush) stateHandler.getSettings(UiConfigBrush.class);
  }
  
  @Override
  public int getColor()
  {
    return brushSettings.getBrushColor();
  }
  
  @Override
  public ArrayList getColorList()
  {
    return uiConfig.getBrushColorList();
  }
  
  @Override
  public int getHistoryLevel()
  {
    return -1;
  }
  
  @Override
  public void setColor(int color)
  {
    brushSettings.setBrushColor(color);
  }
}
