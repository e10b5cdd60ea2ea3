/*
 * Forces the editor's registration classes to initialize, so that static blocks which register
 * panels and titles with UiState run up front rather than on first use. initAll passes each class
 * to initClass in a fixed order.
 */
package app.editor.config;

public abstract class ClassPreloader
{
  /**
   * A class literal alone loads a class but does not initialize it. Class.forName with true and
   * the class's own loader runs the static initializer, and only once, so repeated calls do
   * nothing more. ClassNotFoundException is swallowed, but an ExceptionInInitializerError from a
   * failing static block still propagates.
   */
  public static void initClass(Class clas)
  {
    try
    {
      Class.forName(clas.getName(), true, clas.getClassLoader());
    }
    catch (ClassNotFoundException ignored)
    {
    }
  }

  /**
   * Loads and initializes all registration classes, which runs their static blocks.
   */
  public static void initAll()
  {
    // PrimaryFontAssetRegistration, FilterAssetRegistration, SecondaryFontAssetRegistration and
    // ThemeConfiguration declare no static block, so here they are only loaded; their work happens
    // in register.
    initClass(PrimaryFontAssetRegistration.class);
    initClass(VideoTrimToolRegistration.class);
    initClass(CompositionToolRegistration.class);
    initClass(TextToolRegistration.class);
    initClass(AudioToolRegistration.class);
    initClass(FilterToolRegistration.class);
    initClass(AdjustmentToolRegistration.class);
    initClass(SpriteDurationToolRegistration.class);
    initClass(VideoLibraryToolRegistration.class);
    initClass(BrushToolRegistration.class);
    initClass(TransformToolRegistration.class);
    initClass(FilterAssetRegistration.class);
    initClass(EditorConfigurator.class);
    initClass(SecondaryFontAssetRegistration.class);
    initClass(ThemeConfiguration.class);
  }
}
