package ly.img.android.sdk.config

/**
 * Plain config holder; every field except the blend mode starts as null.
 */
public class OverlayItem {
    public var identifier: String? = null

    public var name: String? = null

    public var overlayURI: AssetURI? = null

    // Falls back to the overlay itself when no thumbnail is set
    public var thumbnailURI: AssetURI? = null
        get() = field ?: overlayURI

    public var defaultBlendMode: BlendMode = BlendMode.NORMAL
}
