/*
 * A static facade over range helpers. Every method passes its arguments unchanged to the
 * same-named static method of RangeOperations, except rangeTo, which goes to RangeFactory. No
 * method here checks or changes a value, so results and failures come entirely from those
 * delegates. Being abstract, the class is not instantiated itself and only groups these calls.
 */
package util.range;

import random.RandomSource;

public abstract class RangesKt extends RangeOperations {
   public static ComparableRange rangeTo(double start, double endInclusive) {
      return RangeFactory.rangeTo(start, endInclusive);
   }

   public static int coerceAtLeast(int value, int minimumValue) {
      return RangeOperations.coerceAtLeast(value, minimumValue);
   }

   public static long coerceAtLeast(long value, long minimumValue) {
      return RangeOperations.coerceAtLeast(value, minimumValue);
   }

   public static double coerceAtLeast(double value, double minimumValue) {
      return RangeOperations.coerceAtLeast(value, minimumValue);
   }

   public static int coerceAtMost(int value, int maximumValue) {
      return RangeOperations.coerceAtMost(value, maximumValue);
   }

   public static long coerceAtMost(long value, long maximumValue) {
      return RangeOperations.coerceAtMost(value, maximumValue);
   }

   public static int coerceIn(int value, int minimumValue, int maximumValue) {
      return RangeOperations.coerceIn(value, minimumValue, maximumValue);
   }

   /**
    * This overload takes the bounds from a BoundedRange instead of two ints; RangeOperations
    * decides how it reads them.
    */
   public static int coerceIn(int value, BoundedRange range) {
      return RangeOperations.coerceIn(value, range);
   }

   public static long coerceIn(long value, long minimumValue, long maximumValue) {
      return RangeOperations.coerceIn(value, minimumValue, maximumValue);
   }

   public static IntProgression downTo(int from, int to) {
      return RangeOperations.downTo(from, to);
   }

   public static int random(IntRange range, RandomSource source) {
      return RangeOperations.random(range, source);
   }

   public static IntProgression step(IntProgression progression, int step) {
      return RangeOperations.step(progression, step);
   }

   public static IntRange until(int from, int to) {
      return RangeOperations.until(from, to);
   }
}
