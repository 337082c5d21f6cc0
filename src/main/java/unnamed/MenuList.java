/*
 * Runs a two-button popup menu that slides on and off screen: open and hide only flip a visibility
 * flag, and animate must then be called each frame until it returns true to move the sprites into
 * place. A shared progress value tracks the slide, from 0 when fully shown to 0.5 when fully
 * hidden. Paint draws normal or pressed button sprites from the pressed flags and outlines the
 * keyboard selection. In single mode the second button is dimmed, cannot be selected and rejects
 * presses.
 */
package unnamed;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.BubblesMIDlet;
import com.talmezo.bubbles.Sprite;

import javax.microedition.lcdui.Graphics;

public final class MenuList
{

 public MenuList(boolean dualmode)
 {
  background = new Sprite(com.talmezo.bubbles.GameTextures.menuBorderTexture);
  upperButtons = new Sprite[2];
  lowerButtons = new Sprite[2];
  upperButtons[0] = new Sprite(com.talmezo.bubbles.GameTextures.newgameTexture);
  upperButtons[1] = new Sprite(com.talmezo.bubbles.GameTextures.newgamePressedTexture);
  lowerButtons[0] = new Sprite(com.talmezo.bubbles.GameTextures.resumegameTexture);
  lowerButtons[1] = new Sprite(com.talmezo.bubbles.GameTextures.resumegamePressedTexture);
  if(!dualmode)
   lowerButtons[0].setTint(0.7F, 0.7F, 0.7F, 0.9F);
  // Lower button offsets are scaled by screen height over 480, so the gaps grow on taller screens;
  // on a 960 pixel screen each offset doubles.
  background.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - background.getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 - background.getHeight() / 2);
  upperButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - upperButtons[0].getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 + (upperButtons[0].getHeight() / 2) * BubblesCanvas.getInstance().getHeight() / 480F);
  lowerButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - lowerButtons[0].getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 - lowerButtons[0].getHeight() * 3 / 2 * BubblesCanvas.getInstance().getHeight() / 480F);
  upperButtons[1].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - upperButtons[0].getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 + (upperButtons[0].getHeight() / 2) * BubblesCanvas.getInstance().getHeight() / 480F);
  lowerButtons[1].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - lowerButtons[0].getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 - lowerButtons[0].getHeight() * 3 / 2 * BubblesCanvas.getInstance().getHeight() / 480F);
  // Only the background and normal sprites start one screen height away, which matches progress
  // starting at 0.5 (hidden); pressed sprites are moved later by handlePress.
  background.translate(0.0F, BubblesCanvas.getInstance().getHeight());
  upperButtons[0].translate(0.0F, BubblesCanvas.getInstance().getHeight());
  lowerButtons[0].translate(0.0F, BubblesCanvas.getInstance().getHeight());
  progress = 0.5F;
  visible = false;
  pressed = new boolean[] {
   false, false
  };
  this.dualMode = dualmode;
 }

 /**
  * Wraps the selection between 0 and 1; for example 1 + 1 gives 2, which wraps to 0, and 0 - 1
  * wraps to 1, which single mode then forces back to 0. From the initial -1, a step of +1 selects
  * 0.
  */
 public final void moveSelection(int i)
 {
  selection += i;
  if(selection > 1)
   selection = 0;
  else
  if(selection < 0)
   selection = 1;
  if(selection > 0 && !dualMode)
   selection = 0;
 }

 /**
  * Returns true only on the frame that finishes a slide, clamping progress to 0 or 0.5; at rest it
  * returns false. With frame time 0.2, showing takes progress from 0.5 to 0.3, 0.1, then -0.1,
  * clamped to 0 with true on the third call.
  */
 public final boolean animate()
 {
  if(visible && progress > 0.0F)
  {
   progress -= BubblesCanvas.getInstance().getFrameTime();
   // The vertical offset factor is 0 here and 1 in the hiding branch, so each call puts the
   // sprites straight at their resting place: centred, or one screen height away.
   background.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - background.getWidth() / 2, 0.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) - background.getHeight() / 2);
   upperButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - upperButtons[0].getWidth() * upperButtons[0].getScaleX() / 2.0F, 0.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) + (upperButtons[0].getHeight() * upperButtons[0].getScaleY()) / 3F);
   lowerButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - lowerButtons[0].getWidth() * lowerButtons[0].getScaleX() / 2.0F, 0.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) - lowerButtons[0].getHeight() * lowerButtons[0].getScaleY() * 1.3F);
   if(progress <= 0.0F)
   {
    progress = 0.0F;
    return true;
   }
  } else
  if(!visible && progress < 0.5F)
  {
   progress += BubblesCanvas.getInstance().getFrameTime();
   background.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - background.getWidth() / 2, 1.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) - background.getHeight() / 2);
   upperButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - upperButtons[0].getWidth() * upperButtons[0].getScaleX() / 2.0F, 1.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) + (upperButtons[0].getHeight() * upperButtons[0].getScaleY()) / 3F);
   lowerButtons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - lowerButtons[0].getWidth() * lowerButtons[0].getScaleX() / 2.0F, 1.0F * (float)BubblesCanvas.getInstance().getHeight() + (float)(BubblesCanvas.getInstance().getHeight() / 2) - lowerButtons[0].getHeight() * lowerButtons[0].getScaleY() * 1.3F);
   if(progress >= 0.5F)
   {
    progress = 0.5F;
    return true;
   }
  }
  return false;
 }

 public final void paint(Graphics g)
 {
  if(!visible)
   return;
  background.draw(g);
  if(pressed[0])
   upperButtons[1].draw(g);
  else
   upperButtons[0].draw(g);
  if(pressed[1])
   lowerButtons[1].draw(g);
  else
   lowerButtons[0].draw(g);
  if(selection >= 0)
  {
   int i;
   int j;
   int k;
   int l;
   if(selection == 0)
   {
    i = (int)upperButtons[0].getX();
    // Sprite Y is flipped against the screen height before drawing, so the outline's top edge is
    // this value minus the button height.
    j = BubblesCanvas.getScreenHeight() - (int)upperButtons[0].getY();
    k = upperButtons[0].getWidth();
    l = upperButtons[0].getHeight();
   } else
   {
    i = (int)lowerButtons[0].getX();
    j = BubblesCanvas.getScreenHeight() - (int)lowerButtons[0].getY();
    k = lowerButtons[0].getWidth();
    l = lowerButtons[0].getHeight();
   }
   g.drawRoundRect(i, j - l, k, l, 10, 10);
  }
 }

 public final void open()
 {
  BubblesMIDlet.log.debug("Panel.show()");
  visible = true;
 }

 public final void hide()
 {
  BubblesMIDlet.log.debug("Panel.hide()");
  visible = false;
 }

 /**
  * Returns 0 for a press outside the middle region (width 1/8 to 7/8, height 1/4 to 3/4), which
  * also hides the menu; 1 or 2 for the buttons; -1 for the second button in single mode.
  */
 public final int handlePress(int i, int j)
 {
  if(i > BubblesCanvas.getInstance().getWidth() / 8 && i < (BubblesCanvas.getInstance().getWidth() * 7) / 8 && j > BubblesCanvas.getInstance().getHeight() / 4 && j < (BubblesCanvas.getInstance().getHeight() * 3) / 4)
  {
   if(j < BubblesCanvas.getInstance().getHeight() / 2)
   {
    if(!dualMode) {
	return -1;
	}
    // The pressed sprite takes the normal sprite's current position, since animate moves only the
    // normal sprites.
    lowerButtons[1].setPosition(lowerButtons[0].getX(), lowerButtons[0].getY());
    pressed[1] = true;
    return 2;
   } else {

    upperButtons[1].setPosition(upperButtons[0].getX(), upperButtons[0].getY());
    pressed[0] = true;
    return 1;
   }
  } else
  {
   hide();
   return 0;
  }
 }

 private Sprite background;
 private Sprite upperButtons[];
 private Sprite lowerButtons[];
 private boolean visible;
 /**
  * Ranges from 0 (fully shown) to 0.5 (fully hidden), stepped by frame time.
  */
 private float progress;
 /**
  * -1 means nothing is selected, so paint draws no outline.
  */
 public int selection = -1;
 private boolean pressed[];
 private boolean dualMode;
}
