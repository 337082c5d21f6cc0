/*
 * Holds a Sprite scaled by a factor; update positions it so the scaled image stays centred in the
 * unscaled box at x, y, and paint draws it at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.Sprite;

public class FloatingBubble {
    private Sprite bubble;

    private float scale;
    private float x;
    private float y;

    public FloatingBubble(float x, float y, Texture type, float scale) {
        super();
        this.x = x;
        this.y = y;
        this.scale = scale;

        //Create the bubble sprite and apply its scale
        this.bubble = new Sprite(type);
        this.bubble.setScale(scale);
    }

    public final boolean update() {
        // Offsets by half the size lost to scaling: width 40 at scale 0.5 shifts x by (40 - 20) /
        // 2 = 10. Always returns false.
        this.bubble.setPosition(this.x + (this.bubble.getWidth() - this.scale * this.bubble.getWidth()) / 2, this.y + (this.bubble.getHeight() - this.scale * this.bubble.getHeight()) / 2);
        return false;
    }

    public final void paint(Graphics graphics) {
        if (this.bubble != null) {
            this.bubble.draw(graphics, (int)x, (int)y);
        }
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final Sprite getBubble() {
        return this.bubble;
    }
}
