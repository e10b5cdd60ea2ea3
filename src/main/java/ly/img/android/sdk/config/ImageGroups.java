/*
 * Collects the FrameImageGroup for each side of a frame (top, left, right and bottom), each read
 * and replaced on its own.
 */
package ly.img.android.sdk.config;

public final class ImageGroups {
    /**
     * All four sides start null, and nothing requires any of them, so code that reads them must
     * handle each missing side.
     */
    public FrameImageGroup bottom;
    public FrameImageGroup left;
    public FrameImageGroup right;
    public FrameImageGroup top;

    public final FrameImageGroup getBottom() {
        return this.bottom;
    }

    public final FrameImageGroup getLeft() {
        return this.left;
    }

    public final FrameImageGroup getRight() {
        return this.right;
    }

    public final FrameImageGroup getTop() {
        return this.top;
    }

    public final void setBottom(FrameImageGroup frameImageGroup) {
        this.bottom = frameImageGroup;
    }

    public final void setLeft(FrameImageGroup frameImageGroup) {
        this.left = frameImageGroup;
    }

    public final void setRight(FrameImageGroup frameImageGroup) {
        this.right = frameImageGroup;
    }

    public final void setTop(FrameImageGroup frameImageGroup) {
        this.top = frameImageGroup;
    }
}
