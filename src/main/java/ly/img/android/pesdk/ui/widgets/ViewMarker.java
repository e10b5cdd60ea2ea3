/*
 * Empty abstract class; it declares no members of its own.
 */
package ly.img.android.pesdk.ui.widgets;

public abstract class ViewMarker {}
