package filter

/** A filter that lays a gradient from [colorLeft] to [colorRight] over the image. */
open class GradientFilterOption(id: String, val colorLeft: Int, val colorRight: Int) : FilterAsset(id) {
    override fun hasIntensityConfig() = true
}
