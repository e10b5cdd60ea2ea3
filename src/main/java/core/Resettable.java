package core;

/** An object whose values can be put back to their defaults. */
public interface Resettable {
    void reset();
}
