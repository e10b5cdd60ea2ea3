package pool;

/**
 * An object that goes back to a pool when recycled. The parent link chains the free instances of
 * an ObjectPool, and a PoolScope uses it to hold what it recycles together.
 */
public interface Poolable {
    Poolable getParent();

    void setParent(Poolable parent);

    void recycle();

    /** Called when the object leaves a scope without being recycled. */
    default void detach() {
    }

    /** Puts the object back to its defaults before it returns to the pool. */
    default void cleanup() {
    }
}
