/*
 * Runs the editor's registrations against a single settings object in a fixed order, tying the
 * per-feature registration classes to one SettingsHolder.
 */
package app.editor.config;

import app.events.SettingsHolder;

public abstract class SettingsInitializer
{

  /**
   * Configuring & registering assets, additional ui stuff, etc
   */
  public static void configure(Object settings)
  {
    // An argument that is not a SettingsHolder throws ClassCastException here, before anything is
    // registered. A null argument passes the cast and then fails inside
    // PrimaryFontAssetRegistration.register, when getConfig is called on it.
    SettingsHolder settingsHolder = (SettingsHolder) settings;

    PrimaryFontAssetRegistration.register(settingsHolder);
    // The empty tool register calls still matter: invoking a static method initializes its class,
    // so each tool's static UiState registration has run by the time configure returns, even
    // without ClassPreloader.
    VideoTrimToolRegistration.register(settingsHolder);
    CompositionToolRegistration.register(settingsHolder);
    TextToolRegistration.register(settingsHolder);
    AudioToolRegistration.register(settingsHolder);
    FilterToolRegistration.register(settingsHolder);
    AdjustmentToolRegistration.register(settingsHolder);
    SpriteDurationToolRegistration.register(settingsHolder);
    VideoLibraryToolRegistration.register(settingsHolder);
    BrushToolRegistration.register(settingsHolder);
    TransformToolRegistration.register(settingsHolder);
    FilterAssetRegistration.register(settingsHolder);
    EditorConfigurator.configure(settingsHolder);
    SecondaryFontAssetRegistration.register(settingsHolder);
    TextDesignAssetRegistration.register(settingsHolder);
    ThemeConfiguration.register(settingsHolder);
  }

}
