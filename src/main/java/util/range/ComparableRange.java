/*
 * Adds a comparison and a membership test to BoundedRange for comparable bounds.
 */
package util.range;

public interface ComparableRange extends BoundedRange {
   boolean lessThanOrEqual(Comparable first, Comparable second);

   boolean contains(Comparable value);

   @Override
   boolean isEmpty();
}
