package com.talmezo.bubbles;

/**
 * The powers and arc cosines that CLDC 1.1's Math lacks.
 */
public final class MathUtil {
   /**
    * Raises base to a whole exponent by repeated multiplication; the fraction of an exponent is
    * dropped, as CLDC has no logarithm to do better.
    */
   public static double powSafe(double base, double exponent) {
      long times = (long)Math.abs(exponent);
      double result = 1.0;
      for (long i = 0; i < times; i++) {
         result *= base;
      }
      return exponent < 0 ? 1.0 / result : result;
   }

   /**
    * Angle in radians, 0 to PI, whose cosine is value; found by halving the interval, as cosine
    * falls over it.
    */
   public static double arccos(double value) {
      double low = 0.0;
      double high = Math.PI;
      for (int i = 0; i < 52; i++) {
         double middle = (low + high) / 2.0;
         if (Math.cos(middle) > value) {
            low = middle;
         } else {
            high = middle;
         }
      }
      return (low + high) / 2.0;
   }
}
