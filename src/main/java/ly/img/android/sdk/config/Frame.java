/*
 * Describes one frame by identifier, name, thumbnail asset reference, a FrameLayoutMode, a
 * relativeScale and an ImageGroups holding its top, left, right and bottom image groups.
 */
package ly.img.android.sdk.config;

public final class Frame {
    public String identifier;
    /**
     * May be null, and each of its four sides may also be null on its own.
     */
    public ImageGroups imageGroups;
    public FrameLayoutMode layoutMode;
    public String name;
    /**
     * A primitive double, so it reads 0.0 until set rather than null. The setter takes any value,
     * including negatives, NaN or infinity.
     */
    public double relativeScale;
    public AssetURI thumbnailURI;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final ImageGroups getImageGroups() {
        return this.imageGroups;
    }

    public final FrameLayoutMode getLayoutMode() {
        return this.layoutMode;
    }

    public final String getName() {
        return this.name;
    }

    public final double getRelativeScale() {
        return this.relativeScale;
    }

    public final AssetURI getThumbnailURI() {
        return this.thumbnailURI;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setImageGroups(ImageGroups imageGroups) {
        this.imageGroups = imageGroups;
    }

    public final void setLayoutMode(FrameLayoutMode frameLayoutMode) {
        this.layoutMode = frameLayoutMode;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setRelativeScale(double d) {
        this.relativeScale = d;
    }

    public final void setThumbnailURI(AssetURI assetURI) {
        this.thumbnailURI = assetURI;
    }
}
