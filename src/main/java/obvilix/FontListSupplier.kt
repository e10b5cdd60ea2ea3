package obvilix

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Supplies SunshineObviLix's image sources, the pool randomImage picks edge row images from.
 */
object FontListSupplier : Function0<List<ImageSource>> {
    override fun invoke() = SunshineObviLix.getImageSources()
}
