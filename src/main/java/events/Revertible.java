package events;

/**
 * A value that makes its own history copies and restores itself from one.
 */
public interface Revertible {
    Object createCopy();

    void restoreFrom(Object copy);
}
