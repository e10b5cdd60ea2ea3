package crop;

/** The four corners of a crop rect, with the corners that share an edge with each. */
public enum CropHandle {
    TOP_LEFT(false, false),
    TOP_RIGHT(true, false),
    BOTTOM_RIGHT(true, true),
    BOTTOM_LEFT(false, true);

    public static final CropHandle[] CORNERS = values();

    public final boolean right;
    public final boolean bottom;

    CropHandle(boolean right, boolean bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    private static CropHandle of(boolean right, boolean bottom) {
        for (CropHandle handle : CORNERS) {
            if (handle.right == right && handle.bottom == bottom) {
                return handle;
            }
        }
        throw new IllegalStateException();
    }

    public CropHandle getOpposite() {
        return of(!right, !bottom);
    }

    /** The corner on the same horizontal edge. */
    public CropHandle getHorizontalNeighbor() {
        return of(!right, bottom);
    }

    /** The corner on the same vertical edge. */
    public CropHandle getVerticalNeighbor() {
        return of(right, !bottom);
    }
}
