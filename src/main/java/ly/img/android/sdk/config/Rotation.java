/*
 * Holds rotation snapping settings: an enabled flag, a float array of snap angles and a threshold.
 */
package ly.img.android.sdk.config;

public final class Rotation {
    public Boolean enabled;
    /**
     * Stored by reference and may be null or empty. The enabled flag and threshold are boxed and
     * stay null until set.
     */
    public float[] snapToAngles;
    public Float threshold;

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final float[] getSnapToAngles() {
        return this.snapToAngles;
    }

    public final Float getThreshold() {
        return this.threshold;
    }

    public final void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public final void setSnapToAngles(float[] fArr) {
        this.snapToAngles = fArr;
    }

    public final void setThreshold(Float f) {
        this.threshold = f;
    }
}
