/*
 * A closed range of doubles from _start to _endInclusive, with both ends inside. It counts as
 * empty when the start is above the end or either bound is NaN. equals and hashCode treat all
 * empty ranges as one value. The Comparable overloads convert through Number.doubleValue and defer
 * to the double versions.
 */
package util.range;

public final class DoubleRange implements ComparableRange {
   public final double _start;
   public final double _endInclusive;

   public DoubleRange(double start, double endInclusive) {
      this._start = start;
      this._endInclusive = endInclusive;
   }

   public boolean contains(double value) {
      boolean inside;
      // For 1.0..2.0, both 1.0 and 2.0 are inside. A NaN value is never inside, since every
      // comparison with NaN is false.
      if (value >= this._start && value <= this._endInclusive) {
         inside = true;
      } else {
         inside = false;
      }

      return inside;
   }

   @Override
   public Double getEndInclusive() {
      return this._endInclusive;
   }

   @Override
   public Double getStart() {
      return this._start;
   }

   @Override
   public boolean lessThanOrEqual(Comparable first, Comparable second) {
      return this.lessThanOrEqualDouble(((Number)first).doubleValue(), ((Number)second).doubleValue());
   }

   public boolean lessThanOrEqualDouble(double first, double second) {
      boolean result;
      if (first <= second) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof DoubleRange) {
         // Two empty ranges are equal whatever their bounds, so 3.0..1.0 equals 5.0..2.0. Using -1
         // as the hash of every empty range keeps hashCode consistent with this.
         if (!this.isEmpty() || !((DoubleRange)other).isEmpty()) {
            DoubleRange range = (DoubleRange)other;
            return this._start == range._start && this._endInclusive == range._endInclusive;
         }
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean contains(Comparable value) {
      return this.contains(((Number)value).doubleValue());
   }

   @Override
   public int hashCode() {
      int hash;
      if (this.isEmpty()) {
         hash = -1;
      } else {
         hash = Double.hashCode(this._start);
         hash = hash * 31 + Double.hashCode(this._endInclusive);
      }

      return hash;
   }

   @Override
   public boolean isEmpty() {
      boolean empty;
      if (!(this._start <= this._endInclusive)) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   @Override
   public String toString() {
      return this._start + ".." + this._endInclusive;
   }
}
