/*
 * Runs an options overlay made of a panel, an exit button and four toggle buttons (speaker, music,
 * background, vibra), with checkmarks over the toggles that are on. The constructor copies the
 * caller's four flags into its own five-slot array, so the caller's array is not changed by this
 * object. Keys move a selection through the five buttons and toggleSelected flips the chosen flag,
 * while onPointerPressed maps a touch to the same buttons by screen region. show or startIntro
 * make the menu visible, updateSlide (called each frame) moves the sprites to a resting layout
 * while visible or one screen height away after hide, and paint draws only while visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.Sprite;

public final class OptionsMenu
{
	private Sprite panel;
	/**
	 * Slots 0 to 3 hold exit (save-and-exit when the source is not a GameScene), speaker, music
	 * and background; slot 4 is the pressed form of slot 0; slot 5 is vibra.
	 */
	private Sprite[] buttons;
	private boolean[] toggles;
	// 0 is Sound, 1 is Music, 2 is Background, 3 marks the exit button as pressed, 4 is vibra
	private Sprite[] checkmarks;
	private boolean visible;
	private boolean enabled;
	private float slideLimit;
	/**
	 * Counts frame time between 0 and slideLimit: reaching the limit ends the hiding slide, and
	 * reaching 0 or below stops the visible branch of updateSlide.
	 */
	private float slideProgress;
	/** Button index for each selection. */
	private int[] selectableIndexes = 
	{
		0, 1, 2, 3, 5
	};
	/** Presently selected option. */
	public int selection;
	
	/**
	 * The toggles argument needs at least four entries: sound, music and background in 0 to 2,
	 * then vibra in 3.
	 */
	public OptionsMenu(boolean[] toggles, Level source)
	{
		slideLimit = 0.5f;
		// -1 draws no selection frame; handleKey moves it into 0 to 4 on the first key.
		selection = -1;
		int w = 0, h = 0;
		w = BubblesCanvas.getInstance().getWidth();
		h = BubblesCanvas.getInstance().getHeight();
		
		panel = new Sprite(GameTextures.menuBorderTexture);
		buttons = new Sprite[6];
		if(source instanceof GameScene)
			buttons[0] = new Sprite(GameTextures.exitTexture);
		else
			buttons[0] = new Sprite(GameTextures.saveexitTexture);
		buttons[1] = new Sprite(GameTextures.buttonSpeakerTexture);
		buttons[2] = new Sprite(GameTextures.buttonMusicTexture);
		buttons[3] = new Sprite(GameTextures.buttonbgTexture);
		if(source instanceof GameScene)
			buttons[4] = new Sprite(GameTextures.exitPressedTexture);
		else
			buttons[4] = new Sprite(GameTextures.saveexitPressedTexture);
		buttons[5] = new Sprite(GameTextures.buttonvibraTexture);
		
		// set panel
		panel.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - panel.getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 - panel.getHeight() / 2);
		
		checkmarks = new Sprite[4];
		// set checkmarks
		for(int i = 0; i < 4; i++)
		{
			checkmarks[i] = new Sprite(GameTextures.buttonXTexture);
		}
		
		this.toggles = new boolean[5];
		// set toggles
		for(int i = 0; i < 3; i++)
		{
			this.toggles[i] = toggles[i];
		}
		this.toggles[3] = false;
		// Vibra moves from input slot 3 to slot 4 because slot 3 here marks the exit press, which
		// starts off.
		this.toggles[4] = toggles[3];
		
		// At the limit and not visible, neither branch of updateSlide runs until show or
		// startIntro.
		slideProgress = slideLimit;
		visible = false;
		enabled = true;
	}
	
	/** Call to handle key presses. */
	public final void handleKey(int key)
	{
		// 3 and 4 move the selection, 5 and 6 switch between the first two selections
		if(key == 3)
		{
			selection--;
		}
		else if(key == 4)
		{
			selection++;
		}
		else if(key == 5)
		{
			// Any selection other than 0, including -1, becomes 0.
			if(selection == 0)
			{
				selection = 1;
			}
			else
			{
				selection = 0;
			}
		}
		else if(key == 6)
		{
			if(selection == 0)
			{
				selection = 1;
			}
			else
			{
				selection = 0;
			}
		}
		
		// Wraps into 0 to 4. From the initial -1, key 4 gives 0, key 3 gives -2 and so 4, and any
		// key other than 3 to 6 also gives 4 because -1 is below 0.
		if(selection > 4)
			selection = 0;
		else if(selection < 0)
			selection = 4;
	}
	/** Call to toggle the selected option. */
	public final void toggleSelected()
	{
		// Selection 1, 2, 3 and 4 flip toggle slots 0, 1, 2 and 4; selection 0 is the exit button
		// and has no toggle, so it and -1 change nothing.
		switch(selection)
		{
		case 1:
			toggles[0] = !toggles[0];
			break;
		case 2:
			toggles[1] = !toggles[1];
			break;
		case 3:
			toggles[2] = !toggles[2];
			break;
		case 4:
			toggles[4] = !toggles[4];
			break;
		default:
			break;
		}
	}
	/** Call to update slide. Returns true when slide in has finished. */
	public final boolean updateSlide()
	{
		// update slide for menu items
		if(visible && slideProgress > 0)
		{
			// Each frame sets the resting layout outright instead of interpolating; slideProgress
			// only limits how many frames this branch runs, e.g. from 0.5 until the frame times
			// add up to 0.5 or more.
			slideProgress -= BubblesCanvas.getInstance().getFrameTime();
			
			panel.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - panel.getWidth() / 2, BubblesCanvas.getInstance().getHeight() / 2 - panel.getHeight() / 2);
			buttons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - buttons[0].getWidth()*buttons[0].getScaleX()
					/2,
					BubblesCanvas.getInstance().getHeight()/2+ BubblesCanvas.getInstance().getHeight()*buttons[0].getScaleY()/40);
			// Buttons 1, 2, 3 and 5 share one row 0.15 of the screen height from the middle,
			// placed at -2.2, -1.08, +0.08 and +1.2 times button 1's scaled width from the centre,
			// so the spacing assumes every button is as wide as button 1.
			buttons[1].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					- buttons[1].getWidth()*buttons[1].getScaleX()*2.2f,
					BubblesCanvas.getInstance().getHeight()/2 - buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f));
			buttons[2].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					- buttons[1].getWidth()*buttons[1].getScaleX()*1.08f,
					BubblesCanvas.getInstance().getHeight()/2 - buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f)
					);
			buttons[3].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					+ buttons[1].getWidth()*buttons[1].getScaleX()*0.08f,
					BubblesCanvas.getInstance().getHeight()/2 - buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f)
					);
			buttons[5].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					+ buttons[1].getWidth()*buttons[1].getScaleX()*1.2f,
					BubblesCanvas.getInstance().getHeight()/2 - buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f)
					);
		}
		else if(!visible && slideProgress < slideLimit)
		{
			// The hidden layout uses the same columns and row plus one full screen height, and
			// button 0 uses a /60 offset instead of /40.
			slideProgress += BubblesCanvas.getInstance().getFrameTime();

			panel.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - panel.getWidth() / 2, 
					BubblesCanvas.getInstance().getHeight()+ BubblesCanvas.getInstance().getHeight() / 2 - panel.getHeight() / 2);
			buttons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - buttons[0].getWidth()*buttons[0].getScaleX()
					/2,
					BubblesCanvas.getInstance().getHeight()
					/2+ BubblesCanvas.getInstance().getHeight()*buttons[0].getScaleY()/60 + BubblesCanvas.getInstance().getHeight());
			buttons[1].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					- buttons[1].getWidth()*buttons[1].getScaleX()*2.2f,
					BubblesCanvas.getInstance().getHeight()/2
					- buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f) + BubblesCanvas.getInstance().getHeight());
			buttons[2].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					- buttons[1].getWidth()*buttons[1].getScaleX()*1.08f,
					BubblesCanvas.getInstance().getHeight()/2
					- buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f) + BubblesCanvas.getInstance().getHeight()
					);
			buttons[3].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					+ buttons[1].getWidth()*buttons[1].getScaleX()*0.08f,
					BubblesCanvas.getInstance().getHeight()/2
					- buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f) + BubblesCanvas.getInstance().getHeight()
					);
			buttons[5].setPosition(BubblesCanvas.getInstance().getWidth()/2 
					+ buttons[1].getWidth()*buttons[1].getScaleX()*1.2f,
					BubblesCanvas.getInstance().getHeight()/2
					- buttons[1].getHeight()*buttons[1].getScaleY()/2
					- (BubblesCanvas.getInstance().getHeight()*0.15f) + BubblesCanvas.getInstance().getHeight()
					);
			
			// This is the only true result: the frame on which the hiding slide reaches
			// slideLimit. Later calls return false because neither branch runs.
			if(slideProgress >= slideLimit)
				return true;
		}
		return false;
	}
	/** Call to paint. */
	public final void paint(Graphics g)
	{
		if(!visible)
			return;
		
		
		panel.draw(g);
		// A pressed exit draws button 4 in button 0's place; otherwise button 0 is tinted grey and
		// slightly transparent when disabled, or set back to full tint when enabled.
		if(toggles[3])
		{
			buttons[4].setPosition(buttons[0].getX(), buttons[0].getY());
			buttons[4].draw(g);
		}
		else if(!enabled)
		{
			// draw faded buttons
			buttons[0].setTint(0.7f, 0.7f, 0.7f, 0.9f);
			buttons[0].draw(g);
		}
		else
		{
			// draw buttons normally
			buttons[0].setTint(1, 1, 1, 1);
			buttons[0].draw(g);
		}
		for(int i = 1; i < 4; i++)
		{
			buttons[i].draw(g);
		}
		buttons[5].draw(g);
		
		
		for(int i = 0; i < 3; i++)
		{
			if(toggles[i])
			{
				// The position is copied on every paint, so the checkmark follows its button
				// during a slide.
				checkmarks[i].setPosition(buttons[i + 1].getX(), buttons[i + 1].getY());
				checkmarks[i].draw(g);
			}
		}
		if(toggles[4])
		{
			checkmarks[3].setPosition(buttons[5].getX(), buttons[5].getY());
			checkmarks[3].draw(g);
		}
		if(selection >= 0)
		{
			int ofsx = (int) buttons[selectableIndexes[selection]].getX();
			// Sprite y is subtracted from the screen height, and the rectangle spans h pixels
			// upward from that point, using the unscaled width and height.
			int ofsy = BubblesCanvas.getScreenHeight() - (int) buttons[selectableIndexes[selection]].getY();
			int w = buttons[selectableIndexes[selection]].getWidth();
			int h = buttons[selectableIndexes[selection]].getHeight();
			g.drawRoundRect(ofsx, ofsy - h, w, h, 10, 10);
		}
	}
	/** Call when pointer is pressed. Returns the code of the pressed button or -1 when none was pressed. */
	public final int onPointerPressed(float x, float y)
	{
		// Only the middle half of the height is accepted; with integer division and height 320,
		// that is y from 80 to 240.
		if(y < (BubblesCanvas.getInstance().getHeight() / 4) || 
				y > (BubblesCanvas.getInstance().getHeight() / 4) * 3)
			return -1;

		// The exit area is the band above half height, between 25% and 75% of the width. When the
		// menu is disabled, a press there changes nothing and returns -1.
		if(y > (BubblesCanvas.getInstance().getHeight() / 2) &&
				x > (BubblesCanvas.getInstance().getWidth()*0.25f) &&
				x < (BubblesCanvas.getInstance().getWidth()*0.75f))
		{
			if(enabled)
			{
				buttons[4].setPosition(buttons[0].getX(), buttons[0].getY());
				toggles[3] = true;
				return 1;
			}
			else
				return -1;
		}

		// Every other press is sorted into columns by x, including presses above half height
		// outside the exit strip. With width 240: x below 72 is sound (2), below 120 music (3),
		// below 168 background (4), otherwise vibra (5). Each code is the matching selection index
		// plus one.
		if(x < (BubblesCanvas.getInstance().getWidth()*0.3f))
		{
			if(!toggles[0])
			{
				toggles[0] = true;
			}
			else
			{
				toggles[0] = false;
			}
			return 2;
		}
		else if(x < (BubblesCanvas.getInstance().getWidth()*0.5f))
		{
			if(!toggles[1])
			{
				toggles[1] = true;
			}
			else
			{
				toggles[1] = false;
			}
			return 3;
		}
		else if(x < (BubblesCanvas.getInstance().getWidth()*0.7f))
		{
			if(!toggles[2])
			{
				toggles[2] = true;
			}
			else
			{
				toggles[2] = false;
			}
			return 4;
		}
		else
		{
			toggles[4] = !toggles[4];
			return 5;
		}
		
	}
	/** Shows the options menu. */
	public final void show(boolean enabled)
	{
		// slideProgress is not reset here: after a finished hide it sits at slideLimit, so the
		// visible branch of updateSlide runs again and restores the resting layout.
		this.enabled = enabled;
		visible = true;
	}
	/** Hides the options menu. */
	public final void hide()
	{
		// Only the flag changes: paint stops at once, and later updateSlide calls move the sprites
		// to the hidden layout.
		visible = false;
	}
	/** Start intro animation. */
	public final void startIntro()
	{
		// With slideProgress at 0, every (slideProgress / slideLimit) term below is 0, so the
		// sprites land directly at rest. The visible branch of updateSlide needs slideProgress
		// above 0, so these positions stay until hide. The spacing here (2.25, 1.125, 0.125, 1.25,
		// with unscaled height) differs slightly from updateSlide's.
		slideProgress = 0.f;
		visible = true;
		
		panel.setPosition(BubblesCanvas.getInstance().getWidth() / 2 - panel.getWidth() / 2, 
				BubblesCanvas.getInstance().getHeight() / 2 - panel.getHeight() / 2 + (slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight());
		buttons[0].setPosition(BubblesCanvas.getInstance().getWidth() / 2 - buttons[0].getWidth()*buttons[0].getScaleX()
				/2,
				BubblesCanvas.getInstance().getHeight()
				/2+ BubblesCanvas.getInstance().getHeight()*buttons[0].getScaleY()/40 + 
				(slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight());
		buttons[1].setPosition(BubblesCanvas.getInstance().getWidth()/2 
				- buttons[1].getWidth()*buttons[1].getScaleX()*2.25f,
				BubblesCanvas.getInstance().getHeight()/2
				- buttons[1].getHeight()/2
				- (BubblesCanvas.getInstance().getHeight()*0.15f) + 
				(slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight()
				);
		buttons[2].setPosition(BubblesCanvas.getInstance().getWidth()/2 
				- buttons[1].getWidth()*buttons[1].getScaleX()*1.125f,
				BubblesCanvas.getInstance().getHeight()/2
				- buttons[1].getHeight()/2
				- (BubblesCanvas.getInstance().getHeight()*0.15f) + 
				(slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight()
				);
		buttons[3].setPosition(BubblesCanvas.getInstance().getWidth()/2 
				+ buttons[1].getWidth()*buttons[1].getScaleX()*0.125f,
				BubblesCanvas.getInstance().getHeight()/2
				- buttons[1].getHeight()/2
				- (BubblesCanvas.getInstance().getHeight()*0.15f) + 
				(slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight()
				);
		buttons[5].setPosition(BubblesCanvas.getInstance().getWidth()/2 
				+ buttons[1].getWidth()*buttons[1].getScaleX()*1.25f,
				BubblesCanvas.getInstance().getHeight()/2
				- buttons[1].getHeight()/2
				- (BubblesCanvas.getInstance().getHeight()*0.15f) + 
				(slideProgress / slideLimit) * BubblesCanvas.getInstance().getHeight()
				);
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
}
