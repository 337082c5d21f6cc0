/*
 * Aims a bubble sprite: shoot turns the aim vector into an angle, rejects aims that are too flat
 * or whose y is below 15% of the screen height, and otherwise moves the sprite onto a circle of
 * radius one eighth of the screen height, centered horizontally, and rotates it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.MathUtil;

public final class Shooter extends FloatingBubble {

    private float angle;
    
    public Shooter(float x, float y, Texture texture, float scale) {
        super(0, 0, texture, scale);
        this.angle = 0;
        super.getBubble().setAnchor(Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * A rejected aim keeps the previous angle and returns false; x and y both zero give a NaN
     * cosine, which passes the flatness checks and is then rejected by the y check. An accepted
     * cos of 0.5 gives π/2 minus π/3, an angle of 30 degrees.
     */
    public boolean shoot(int x, int y, Level level) {
        double length = Math.sqrt(MathUtil.powSafe(x, 2.0) + MathUtil.powSafe(y, 2.0));
        
        float cos = (float)(x / length);
        if (level instanceof GameScene) {
            if (Math.abs(cos) >= 0.9f) {
                super.getBubble().setRotation((float)Math.toDegrees(this.angle));
                return false;
            }
        }
        else if (Math.abs(cos) >= 0.86f) {
            super.getBubble().setRotation((float)Math.toDegrees(this.angle));
            return false;
        }

        if (y < BubblesCanvas.getInstance().getHeight() * 0.15f) {
            super.getBubble().setRotation((float)Math.toDegrees(this.angle));
            return false;
        }

        // The stored angle is the aim's angle from the vertical, in radians.
        this.angle = (float)(Math.PI / 2 - MathUtil.arccos(cos));
        float offsetX = radius * cos;
        // Point on a circle of radius one eighth of the screen height, e.g. cos 0.5 gives an x
        // offset of r/2 and a y offset of r times about 0.87.
        float offsetY = (float)Math.sqrt(MathUtil.powSafe(radius, 2.0) - MathUtil.powSafe(offsetX, 2.0));

        float y1, x1;
        y1 = offsetY + (Level.rowSpacing * BubblesCanvas.getInstance().getHeight() - super.getBubble().getHeight() * 0.1f + BubblesCanvas.getInstance().getHeight() / 8f);
        x1 = BubblesCanvas.getInstance().getWidth() / 2 - offsetX;
          
        // y1 is held at no less than half the row spacing times the screen height, by adding the
        // shortfall.
        if (y1 < BubblesCanvas.getInstance().getHeight() * Level.rowSpacing / 2f)
            y1 += BubblesCanvas.getInstance().getHeight() * Level.rowSpacing / 2f - y1; 

        
        super.setX(x1);
        super.setY(y1);
        super.update();

        super.getBubble().setRotation((float)Math.toDegrees(this.angle));


        return true;
    }


    
    /**
     * Set once at class load from the canvas singleton, so the canvas must exist before this class
     * is first used.
     */
    private final static float radius;
    
    static {
        radius = BubblesCanvas.getInstance().getHeight() / 8;
    }
}
