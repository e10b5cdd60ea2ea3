/*
 * Task that, when run, calls updateTitle on the ImgLyTitleBar it was built with; it carries no
 * handler or state.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TitleBarEnterTask extends ThreadUtils.ThreadTask {

  public final ImgLyTitleBar titleBar;

  public TitleBarEnterTask(ImgLyTitleBar bar) {
    titleBar = bar;
  }

  @Override
  public void run() {
    titleBar.updateTitle();
  }
}
