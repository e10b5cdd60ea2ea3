/*
 * Iterates ints from first by step up to last inclusive. nextAvailable is cleared when the
 * constructor finds the range empty, or when nextInt returns last. After that, nextInt throws
 * NoSuchElementException.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
   public final int step;
   public final int end;
   public boolean nextAvailable;
   public int next;

   public IntRangeIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      boolean available = true;
      boolean pastEnd;
      if (step > 0) {
         if (first > last) {
            pastEnd = true;
         } else {
            pastEnd = false;
         }
      } else if (first < last) {
         pastEnd = true;
      } else {
         pastEnd = false;
      }

      if (pastEnd) {
         available = false;
      }

      this.nextAvailable = available;
      int start;
      if (!available) {
         start = last;
      } else {
         start = first;
      }

      this.next = start;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      // Stopping relies on hitting end exactly, so last must lie a whole number of steps from
      // first. For example, (5, 1, -2) yields 5, 3, 1, then throws.
      if (value == this.end) {
         if (this.nextAvailable) {
            this.nextAvailable = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         this.next += this.step;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.nextAvailable;
   }
}
