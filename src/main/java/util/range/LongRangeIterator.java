/*
 * The long counterpart of the int iterator: walks from first by step to last inclusive. When the
 * range is empty, such as first 5, last 2, step 1, next is set to last and nextAvailable to false.
 * The first nextLong then sees end and throws at once.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
   public final long step;
   public final long end;
   public boolean nextAvailable;
   public long next;

   public LongRangeIterator(long first, long last, long step) {
      this.step = step;
      this.end = last;
      boolean available = true;
      boolean pastEnd;
      if (step > 0L) {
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
      long start;
      if (available) {
         start = first;
      } else {
         start = last;
      }

      this.next = start;
   }

   @Override
   public long nextLong() {
      long value = this.next;
      if (value == this.end) {
         if (this.nextAvailable) {
            this.nextAvailable = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         // last must be reachable in whole steps, since the stop check is value == end. For
         // example, 0, 9, 3 yields 0, 3, 6, 9.
         this.next += this.step;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.nextAvailable;
   }
}
