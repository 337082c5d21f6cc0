package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.Sprite;

/** Draws an indicator icon while it is shown; each tick hides it again. */
public final class BlinkIndicator
{
	private Sprite icon;
	private boolean shown;
	private float period;
	private float timer;
	
	/** Create an indicator. */
	public BlinkIndicator()
	{
		period = 3;
		icon = new Sprite(GameTextures.warningLineTexture);
		// Centred horizontally by texture width, at 6/24 (a quarter) of the height. Height 320
		// gives y=80.
		icon.setPosition((BubblesCanvas.getInstance().getWidth() / 2 - icon.getTexture().getWidth() / 2), BubblesCanvas.getInstance().getHeight() * 6/24);
		icon.setTint(1, 1, 1, 0.5f);
		
		shown = false;
		timer = period;
	}
	/** Show the indicator until the next tick. */
	public final void show()
	{
		shown = true;
	}
	/** Update indicator. */
	public final void tick()
	{
		timer += BubblesCanvas.getInstance().getFrameTime();
		if(timer >= period)
		{
			timer = 0;
		}
		// Cleared on every tick, so show() must be called again after each tick for the icon to be
		// painted.
		shown = false;
	}
	/** Draw the indicator. */
	public final void paint(Graphics g)
	{
		if(shown)
			icon.draw(g);
	}
}
