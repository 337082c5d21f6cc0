package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.Sprite;

/** A button made of a base sprite and an overlay sprite that can be toggled. */
public final class Button
{
	private Sprite base;
	private Sprite overlay;
	private boolean overlayVisible;
	
	public Button(Texture baseTex, Texture overlayTex, float scaleX, float scaleY, float posX, float posY, boolean visibility)
	{
		base = new Sprite(baseTex);
		overlay = new Sprite(overlayTex);
		// Both sprites get the same scale and x, so the overlay lines up over the base. y is fixed
		// at 0.
		base.setScaleXY(scaleX, scaleY);
		overlay.setScaleXY(scaleX, scaleY);
		base.setPosition(posX, 0);
		overlay.setPosition(posX, 0);
		
		overlayVisible = visibility;
	}
	/** Call to toggle the overlay visibility. */
	public final void press()
	{
		overlayVisible = !overlayVisible;
	}
	public final void draw(Graphics g)
	{
		base.draw(g);
		// The overlay is drawn after the base so it appears on top.
		if(overlayVisible)
			overlay.draw(g);
	}
	
	public final Sprite getSprite()
	{
		return base;
	}
}
