/*
 * Thumb-drag callback that ignores every thumb it receives.
 */
package ly.img.android.pesdk.ui.widgets

object TrimSliderNoOpListener : (TrimSlider.DraggingThumb) -> Unit {
  override fun invoke(thumb: TrimSlider.DraggingThumb) {}
}
