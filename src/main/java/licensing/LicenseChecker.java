package licensing;

import app.license.EditorMode;
import app.license.ToolType;

/**
 * Guards the tools that only some editor products include: a feature that the editor's mode does
 * not support is refused, and the panel that needs it does not open.
 */
public final class LicenseChecker {

  private LicenseChecker() {
  }

  /**
   * Refuses the feature. Called where the editor has already found that its mode lacks it, so no
   * mode is at hand that could grant it.
   */
  public static void check(ToolType feature) {
    check(feature, EditorMode.UNKNOWN);
  }

  /**
   * Refuses the feature unless the mode supports it.
   *
   * @throws FeatureNotLicensedException if the mode does not include the feature.
   */
  public static void check(ToolType feature, EditorMode mode) {
    if (feature != null && !mode.supports(feature)) {
      throw new FeatureNotLicensedException(feature, mode);
    }
  }

  public static class FeatureNotLicensedException extends SecurityException {
    public FeatureNotLicensedException(ToolType feature, EditorMode mode) {
      super("The tool feature " + feature + " is not part of this editor (" + mode + ")");
    }
  }
}
