package unnamed;

/**
 * Sine and cosine of each whole degree from 0 to 359, scaled by 1024.
 */
public final class Trig {
    public static final int[] sin = new int[360];
    public static final int[] cos = new int[360];

    static {
        for (int degree = 0; degree < 360; degree++) {
            double radians = Math.toRadians(degree);
            sin[degree] = (int) Math.floor(Math.sin(radians) * 1024.0 + 0.5);
            cos[degree] = (int) Math.floor(Math.cos(radians) * 1024.0 + 0.5);
        }
    }
}
