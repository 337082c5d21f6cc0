/*
 * Shows a logo and a title image until a countdown ends, the screen is tapped, or one of key
 * indices 0 to 7 is down. reset then drops the sprites and discards the logo textures.
 */
package unnamed;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen.
 */
public final class SplashScene implements Widget {

  private Sprite logoSprite;
  private Sprite titleSprite;

  private float timeLeft = 10.0f;

  public SplashScene() {

    logoSprite = new Sprite(GameTextures.logoTexture);
    logoSprite.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
    // The logo's center sits half its height above the screen center.
    logoSprite.setPosition(BubblesCanvas.getScreenWidth() / 2,
                           BubblesCanvas.getScreenHeight() / 2 - logoSprite.getHeight()/2);
    
    titleSprite = new Sprite(GameTextures.kaniTexture);
    titleSprite.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
    // Anchored at its bottom, the title uses the same point, so its bottom edge meets the logo's
    // center.
    titleSprite.setPosition(BubblesCanvas.getScreenWidth() / 2,
                            BubblesCanvas.getScreenHeight() / 2 - logoSprite.getHeight()/2);
  }

  public final void update() {
  }

  public final void paint(final Graphics g) {

		if (logoSprite != null && titleSprite != null) {
			
    	logoSprite.draw(g);
    	titleSprite.draw(g);
		}
	}

  public final boolean isFinished() {

    // Each call subtracts one frame time, so this must be polled once per frame for the countdown
    // to track elapsed time.
    timeLeft -= BubblesCanvas.getInstance().getFrameTime();

    // has any key been pressed.
    boolean anyKey = false;
    for (int i = 0; i < 8; i++) {
      if (BubblesCanvas.getGameData().isKeyDown(i)) {
        anyKey = true;
        break;
      }
    }

    // has the timeout elapsed.
    boolean finished = timeLeft <= 0.0f ||
                       BubblesCanvas.getGameData().tapped;

    finished |= anyKey;

    return finished;
  }

  public final void reset() {

		// The guard makes later calls do nothing, and paint draws nothing once the sprites are
		// null.
		if (logoSprite != null && titleSprite != null) {
			
      GameTextures.discardLogoTextures();
    
      titleSprite = null;
      logoSprite = null;
    
      Runtime.getRuntime().gc();
		}		
  }
  
}
