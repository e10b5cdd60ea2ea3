/*
 * Publishes the build's version name in a kept static field, next to an empty static init hook
 * that is also kept from code shrinking.
 */
package ly.img.android;

import build.BuildInfo;

import androidx.annotation.Keep;

@Keep
public class PESDKInit {

  @Keep
  public static String VERSION_NAME = BuildInfo.VERSION_NAME;


  @Keep
  static private void init() {
  }

}
