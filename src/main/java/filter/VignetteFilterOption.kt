package filter

/** A filter that darkens the edges of the image towards its corners. */
open class VignetteFilterOption(id: String) : FilterAsset(id)
