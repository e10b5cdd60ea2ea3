/*
 * Declares a value comparison that implementers define through isEqualTo.
 */
package compare;

public interface Equatable {
    boolean isEqualTo(Object other);
}
