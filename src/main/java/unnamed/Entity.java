/*
 * Keeps a game object's float position and a scaled Sprite. Callers move it with the setters and
 * translate methods. paint draws the sprite at the truncated position, applyPosition copies the
 * position into the sprite, and containsPoint hit-tests only Bubble instances.
 */
package unnamed;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.BubblesMIDlet;
import com.talmezo.bubbles.Sprite;

import javax.microedition.lcdui.Graphics;

public class Entity {

  protected float posX; 
  protected float posY;
  protected Sprite sprite;

  public Entity(float x, float y, Texture texture, float scale) {

    posX = x;
    posY = y;
    sprite = new Sprite(texture);
    sprite.setScale(scale);

    // A null texture is only logged; the Sprite has already been built from it.
    if (texture == null) {
      BubblesMIDlet.log.debug("   -- TEXTURE NULL --");
    }
    if (sprite == null) {
      BubblesMIDlet.log.debug("   -- SPRITE NULL --");
    }
  }


  public void paint(final Graphics g) {
    if (sprite != null) {
      // The cast truncates toward zero, so a position of 12.9 draws at pixel 12.
      sprite.draw(g, (int)posX, (int)posY);
    }
  }

  public final boolean applyPosition() {
    sprite.setPosition(posX, posY);
    return false;
  }

  public final boolean containsPoint(float x, float y) {
    // The hit box scales the screen size, spans posX..posX+maxS and posY..posY+maxHS (start
    // inclusive, end exclusive), and misses for any non-Bubble.
    float maxS = BubblesCanvas.getScreenWidth() * Level.bubbleScale;
    float maxHS = BubblesCanvas.getScreenHeight() * Level.rowSpacing;
    if (this instanceof Bubble &&
        x >= posX && x < posX+maxS && y >= posY && y < posY+maxHS) {
      return true;
    }
    return false;
  }

  // mutators

  public final void setPosition(float posX, float posY) {
    this.posX = posX;
    this.posY = posY;
  }

  public final float getX() {
    return posX;
  }

  public final void translateX(float x) {
    this.posX += x;
  }

  public final void setX(float x) {
    this.posX = x;
  }

  public final float getY() {
    return posY;
  }

	public final void translateY(float y) {
		this.posY += y;
	}
	
  public final void setY(float y) {
    this.posY = y;
  }

  public final Sprite getSprite() {
    return sprite;
  }
}
