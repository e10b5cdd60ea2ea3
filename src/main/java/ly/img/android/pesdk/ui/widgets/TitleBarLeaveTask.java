/*
 * Task that, when run, calls animateTitle on the stored ImgLyTitleBar; it reads no state model.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TitleBarLeaveTask extends ThreadUtils.ThreadTask {

  public final ImgLyTitleBar titleBar;

  public TitleBarLeaveTask(ImgLyTitleBar bar) {
    titleBar = bar;
  }

  @Override
  public void run() {
    titleBar.animateTitle();
  }
}
