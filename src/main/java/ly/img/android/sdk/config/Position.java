/*
 * Holds position snapping settings: an enabled flag, snap values for the bottom, left, right and
 * top edges, flags for snapping to the horizontal and vertical center, and a threshold.
 */
package ly.img.android.sdk.config;

public final class Position {
    /**
     * The Boolean and Float fields other than the edge values start null, so an absent setting
     * stays distinct from false or zero.
     */
    public Boolean enabled;
    /**
     * Each edge value starts as NaN rather than null, so a fresh Position gives
     * getSnapToTop().isNaN() as true. Because NaN never equals itself, checks must use isNaN
     * instead of ==, and a setter can still store null.
     */
    public Float snapToBottom = Float.valueOf(Float.NaN);
    public Float snapToLeft = Float.valueOf(Float.NaN);
    public Float snapToRight = Float.valueOf(Float.NaN);
    public Float snapToTop = Float.valueOf(Float.NaN);
    public Boolean snapToHorizontalCenter;
    public Boolean snapToVerticalCenter;
    /**
     * Null until set; nothing here limits its range.
     */
    public Float threshold;

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final Float getSnapToBottom() {
        return this.snapToBottom;
    }

    public final Boolean getSnapToHorizontalCenter() {
        return this.snapToHorizontalCenter;
    }

    public final Float getSnapToLeft() {
        return this.snapToLeft;
    }

    public final Float getSnapToRight() {
        return this.snapToRight;
    }

    public final Float getSnapToTop() {
        return this.snapToTop;
    }

    public final Boolean getSnapToVerticalCenter() {
        return this.snapToVerticalCenter;
    }

    public final Float getThreshold() {
        return this.threshold;
    }

    public final void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public final void setSnapToBottom(Float f) {
        this.snapToBottom = f;
    }

    public final void setSnapToHorizontalCenter(Boolean bool) {
        this.snapToHorizontalCenter = bool;
    }

    public final void setSnapToLeft(Float f) {
        this.snapToLeft = f;
    }

    public final void setSnapToRight(Float f) {
        this.snapToRight = f;
    }

    public final void setSnapToTop(Float f) {
        this.snapToTop = f;
    }

    public final void setSnapToVerticalCenter(Boolean bool) {
        this.snapToVerticalCenter = bool;
    }

    public final void setThreshold(Float f) {
        this.threshold = f;
    }
}
