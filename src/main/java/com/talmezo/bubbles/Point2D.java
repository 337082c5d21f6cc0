/*
 * Holds a screen position as floats and measures squared distance to another.
 */
package com.talmezo.bubbles;

/**
 * A point on the screen.
 */
public final class Point2D {
   private float x;
   private float y;

   public Point2D(float x, float y) {
      this.x = x;
      this.y = y;
   }

   /**
    * (0,0) to (3,4) gives 25.
    */
   public final float distanceSquared(Point2D other) {
      float dx = this.x - other.x;
      float dy = this.y - other.y;
      return dx * dx + dy * dy;
   }
}
