package ly.img.android.pesdk.backend.model.constant;

/**
 * How a setting's value is copied into a history snapshot and restored from it.
 */
public enum RevertStrategy {
    /** Not part of the history. */
    NONE,
    /** Immutable values, kept by reference. */
    PRIMITIVE,
    /** Deep copied through a Parcel. */
    CLONE_REVERT,
    /** A list of layer settings, each snapshotted on its own. */
    SETTINGS_LIST_REVERT,
    /** The value implements Revertible and copies itself. */
    REVERTIBLE_INTERFACE
}
