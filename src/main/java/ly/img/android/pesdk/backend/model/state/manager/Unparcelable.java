package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A value that can't be written to a Parcel; a snapshot keeps only the Marker in its place.
 */
public interface Unparcelable {
    /** An Unparcelable value that still compares by equals. */
    interface ComparableValue extends Unparcelable {
    }

    final class Marker implements Unparcelable {
        public static final Marker INSTANCE = new Marker();

        private Marker() {
        }
    }
}
