/*
 * Describes a range by its start, inclusive end and an emptiness check.
 */
package util.range;

public interface BoundedRange {
   Comparable getStart();

   Comparable getEndInclusive();

   boolean isEmpty();
}
