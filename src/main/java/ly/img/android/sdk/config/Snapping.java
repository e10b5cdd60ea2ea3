/*
 * Bundles the Position and Rotation snapping settings; each starts null and its setter replaces it
 * as a whole.
 */
package ly.img.android.sdk.config;

public final class Snapping {
    public Position position;
    public Rotation rotation;

    public final Position getPosition() {
        return this.position;
    }

    public final Rotation getRotation() {
        return this.rotation;
    }

    public final void setPosition(Position position) {
        this.position = position;
    }

    public final void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }
}
