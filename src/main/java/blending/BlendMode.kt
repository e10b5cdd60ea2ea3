package blending

/**
 * How an overlay is blended over the image, in the order the overlay tool lists them.
 */
enum class BlendMode {
    NORMAL,
    MULTIPLY,
    OVERLAY,
    SCREEN,
    LIGHTEN,
    SOFT_LIGHT,
    HARD_LIGHT,
    DARKEN,
    COLOR_BURN
}
