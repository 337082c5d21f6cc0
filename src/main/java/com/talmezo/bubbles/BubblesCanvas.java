/*
 * Drives the game from one loop thread on a full-screen GameCanvas. startGameLoop loads sounds,
 * strings, settings and logo textures, sets the splash screen and then starts the thread. That
 * thread's run method clears, updates, paints and flushes the current Widget at up to 60 frames
 * per second. When a screen reports it is finished, the loop swaps it: splash to menu, menu to a
 * Level or GameScene, and game back to menu, loading and discarding textures and starting or
 * stopping the loop sound on the way. Event-thread callbacks write key and pointer state into a
 * shared static InputState, and hideNotify and showNotify pass pause requests to the loop through
 * a volatile state pair.
 */
package com.talmezo.bubbles;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GameScene;
import unnamed.Level;
import unnamed.MainMenu;
import unnamed.Widget;
import unnamed.SplashScene;

/**
 * Canvas class is implemented using GameCanvas, which allows for double buffering if supported. 
 * Methods for keyboard control and touch screen presses are handled here. Manages separate screens
 * like title screen and gameplay screen.
 */
public final class BubblesCanvas extends GameCanvas implements Runnable {

	/**
	 * Set by the constructor; the static screen-size, pointer, exit and requestShowAds helpers
	 * dereference it, so they work only once a canvas has been built.
	 */
	private static BubblesCanvas instance = null;

	/**
	 * Written on the event thread by the key and pointer callbacks and on the loop thread by
	 * handleInput; screens read it through getGameData.
	 */
	private static InputState gameData;

	public static InputState getGameData() {
		return BubblesCanvas.gameData;
	}
	
	public static BubblesCanvas getInstance(){
		return instance;
	}

	private boolean running;

	/** Number of milliseconds to complete previous frame. */
	private float frameTimeMs = 0;

	/** Returns frame time in seconds. */
	public final float getFrameTime() {
		// A 16 ms frame returns 0.016.
		return (this.frameTimeMs / 1000.0f);
	}

	private Widget currentScreen;
	
	/**
	 * Created in startGameLoop and null before that call.
	 */
	public static GameDataManager levelManager;
	
	private Settings saveData;
	
	/**
	 * True until the first swap out of the main menu, so only the first Level or GameScene built
	 * after startup receives true.
	 */
	private boolean pendingStart = true;

	/** Target duration of one frame in seconds. */
	private float frameDuration = (float)1.0f / (float)60; // 60 FPS

	public static int getScreenWidth(){
		return BubblesCanvas.getInstance().getWidth();
	}
	
	public static int getScreenHeight(){
		return BubblesCanvas.getInstance().getHeight();
	}
	
	public static boolean hasPointer(){
		return BubblesCanvas.getInstance().hasPointerEvents();
	}
	
	public static final int STATE_RUNNING = 0;
	public static final int STATE_PAUSED = 1;
	/**
	 * Only the event thread writes requestedState, in waitForState, and only the loop thread
	 * copies it into currentState, at the top of each iteration; waitForState polls currentState
	 * to learn that the loop has switched.
	 */
	private volatile int currentState = STATE_RUNNING;
	private volatile int requestedState = STATE_RUNNING;
	
	/**
	 * Set when a screen is replaced; the next frame calls InputState.reset before the new screen's
	 * first update.
	 */
	private boolean screenChanged = false;
	
	/**
	 * Raised by requestShowAds and consumed at the next screen change, which calls
	 * BubblesMIDlet.showAds once.
	 */
	private boolean showAdsPending = false;
	
    public BubblesCanvas() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of leaving
        // them to getKeyStates polling alone.
        super(false);
        BubblesCanvas.instance = this;
        gameData = new InputState();
        this.setFullScreenMode(true);
    }


    /**
     * Initializes resources and starts a new thread
     */
    public final void startGameLoop() {

        this.running = true;

        SoundManager.loadSounds();

        Level.bubbleScale = 0.104f;
        Level.rowSpacing = 0.104f / 0.1333f * 0.072f;
        // Speed scales with screen width: a 256-pixel-wide screen gives 2 × 0.104 × 256 / 128 =
        // 0.416.
        Level.bubbleSpeed = 2.0f*Level.bubbleScale * BubblesCanvas.instance.getWidth() / 128;
        
        GameTextures.loadLogoTextures();
        levelManager = new GameDataManager();
       
        // levelManager must exist before this call; these settings go to every screen the loop
        // creates until a finished game makes it reload them.
        saveData = levelManager.loadSettings();
        
        Strings.loadStrings();
        
        // Assigned before the thread starts, because run updates and paints currentScreen from its
        // first frame.
        currentScreen = new SplashScene();
        
        GameTextures.resetLoadFlags();
        
        final Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Main game loop method
     */
    public final void run() {

        // GameCanvas returns its off-screen buffer here; drawing reaches the display only through
        // flushGraphics.
        final Graphics g = this.getGraphics();

		long frameStartTimeMs = System.currentTimeMillis();
        // running is cleared only by exit, after which the loop falls through to quit.
        while (running) {
        	
        	// A pause or resume asked for by the event thread takes effect here, between frames,
        	// never in the middle of an update or paint.
        	if(currentState != requestedState){
        		currentState = requestedState;
        		BubblesMIDlet.log.info("BubblesCanvas STATE changed to "+currentState);
        	}
        		
        	if(currentState == STATE_PAUSED){ // got hideNotify(), wait for showNotify()...
            	try {
            		// While paused, nothing is painted or flushed and frameStartTimeMs is not
            		// advanced, so the first frame after resuming counts the whole pause as its
            		// frame time.
            		Thread.sleep(10);
        		} catch (InterruptedException e) {
        			BubblesMIDlet.log.error(e);
        		} catch (Throwable e) {
        	}
        		continue;
        	}
        	
	        // Measured from the previous frame's start, so it includes that frame's sleep and
	        // flush; at a steady 60 FPS it is about 16 ms.
	        this.frameTimeMs =  System.currentTimeMillis() - frameStartTimeMs;
	        frameStartTimeMs = System.currentTimeMillis();
	        
			try {
				
				// Clear screen
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				this.updateObjects();

				// Polling overwrites slots 3 to 7 every frame; slots 0 and 1 change only in
				// keyPressed and keyReleased.
				this.handleInput(g);

				g.setColor(255,255,255);
	
				// Runs on the first frame after a swap, before the new screen's first update.
				if(this.screenChanged){
					BubblesCanvas.gameData.reset();
	            	this.screenChanged = false;
				}
	            
				this.currentScreen.update();
				
				try{
				    // A NullPointerException raised while painting ends the whole runtime with
				    // status 1 rather than reaching the outer handler.
				    this.currentScreen.paint(g);
				}catch(NullPointerException e){
					e.printStackTrace();
					Runtime.getRuntime().exit(1);
				}
				
	            if(this.currentScreen.isFinished()){
					this.screenChanged = true;
	
	                if(this.showAdsPending){
	                	this.showAdsPending = false;
	                	BubblesMIDlet.showAds();
	                }
	
	                BubblesMIDlet.log.info("Changing screens");

					// The finished screen is reset before its game mode is read and before it is
					// replaced.
					this.currentScreen.reset();

					if (this.currentScreen instanceof MainMenu) {
						SoundManager.stopLoopSound();
						GameTextures.discardMenuTextures();
						GameTextures.loadGameTextures();
						// Mode 1 builds Level(0, 20, …), mode 2 a Level from the saved game and
						// mode 3 a GameScene; any other value leaves the reset MainMenu as the
						// current screen.
						switch (((MainMenu)this.currentScreen).getGameMode()) {
						case 1: // new game
							BubblesMIDlet.log.info("New game");
							this.currentScreen = new Level(0, 20,this.saveData,pendingStart);
							break;
						case 2: // resume game
							BubblesMIDlet.log.info("Resume game");
							this.currentScreen = new Level(levelManager.loadGame(), this.saveData,pendingStart);
							break;
						case 3: // arcade game
							BubblesMIDlet.log.info("Arcade game");
							this.currentScreen = new GameScene(0, this.saveData,pendingStart);
							break;
						}
						pendingStart = false;
					} else {
						// A GameScene also passes the Level check used in hideNotify, so
						// both lead back to the menu with freshly read settings.
						if (this.currentScreen instanceof Level || this.currentScreen instanceof GameScene) {
							// Settings and the saved-game flag are read again so the new menu gets
							// the stored values.
							this.saveData = levelManager.loadSettings();
							boolean hasSavedGame = levelManager.hasSavedGame();

							GameTextures.discardGameTextures();
							GameTextures.loadMenuTextures();
							this.currentScreen = new MainMenu(hasSavedGame,this.saveData);
						} else if (this.currentScreen instanceof SplashScene) {
							// Leaving the splash screen is where the font, button and menu
							// textures are first loaded.
							GameTextures.loadFont();
							GameTextures.loadButtonTextures();
							GameTextures.loadMenuTextures();
							this.currentScreen = new MainMenu(levelManager.hasSavedGame(), this.saveData);
						}
						// Runs after every swap that did not start from the MainMenu, even when
						// the finished screen matched neither branch.
						SoundManager.startLoopSound();
					}
				}
	
	            // Wait until frame is completed. 
				long workMs = System.currentTimeMillis() - frameStartTimeMs;
				// Sleeps off the rest of the 1/60 s budget: 5 ms of work gives (0.01667 − 0.005) ×
				// 1000 ≈ 11.67, truncated to an 11 ms sleep; a frame over budget does not sleep.
				if (workMs / 1000.0f < this.frameDuration) {
	                try {
	                	float wait1 = this.frameDuration - (workMs / 1000.0f);
						float wait = wait1 * 1000;
						Thread.sleep((long)wait);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	
				// A frame during which hideNotify asked for a pause is not flushed: hideNotify holds
				// the event thread that flushGraphics waits for until the loop has paused.
				if (this.requestedState == this.currentState) {
					this.flushGraphics();
				}
			} catch (OutOfMemoryError e) {
				// After an out-of-memory error the rest of the frame, including its flush, is
				// skipped; memory is collected and the loop goes on.
				BubblesMIDlet.log.info("Mem free/total: "+Runtime.getRuntime().freeMemory()/1024L+"/"+Runtime.getRuntime().totalMemory());
				BubblesMIDlet.log.error(e.toString());
				Runtime.getRuntime().gc();
			} catch (NullPointerException e) {
				BubblesMIDlet.log.error(e.toString());
			} catch (IllegalStateException e2) {
				BubblesMIDlet.log.error(e2);
			}
		}

        // Exit
        boolean destroyed = false;
        // Retries quit until it returns without an OutOfMemoryError or NullPointerException; any
        // other exception ends the thread.
        while(!destroyed){
	        try {
	            BubblesMIDlet.quit();
	            destroyed = true;
	        } catch (OutOfMemoryError e) {
	            BubblesMIDlet.log.error(e.toString());
	        } catch (NullPointerException e) {
	            BubblesMIDlet.log.error(e.toString());
	        }
        }
    }

    /**
     * Refreshes each sprite in Sprite.allSprites and then empties the list, so a sprite is
     * refreshed again only if it was added since the previous frame; an out-of-memory error in one
     * refresh triggers collection, and the rest still run.
     */
    private static void updateObjects() {

        final Enumeration spritesEnum = Sprite.allSprites.elements();
        while (spritesEnum.hasMoreElements()) {
            try {
                final Sprite sprite = (Sprite) spritesEnum.nextElement();
                sprite.refresh();
            } catch (OutOfMemoryError e) {
            	Runtime.getRuntime().gc();
            }
        }
        Sprite.allSprites.removeAllElements();
    }

	/**
     * Parses keyboard events from GameCanvas
     * 
     * @param g
     */
	private final void handleInput(final Graphics g) {
		// GameCanvas latches presses since the last poll, so a press shorter than a frame still
		// reads as set for one frame.
		int keyStates = this.getKeyStates();
		gameData.keyStates[3] = (keyStates & GameCanvas.LEFT_PRESSED) != 0;
        gameData.keyStates[4] = (keyStates & GameCanvas.RIGHT_PRESSED) != 0;
        gameData.keyStates[5] = (keyStates & GameCanvas.UP_PRESSED) != 0;
        gameData.keyStates[6] = (keyStates & GameCanvas.DOWN_PRESSED) != 0;
        gameData.keyStates[7] = (keyStates & GameCanvas.FIRE_PRESSED) != 0;
	}

    /**
     * Maps the negative key codes to InputState slots: up 5, down 6, left 3, right 4, fire 7, -6
     * to 1 and -7 to 0; any other code goes to GameCanvas.
     */
    protected final void keyPressed(final int keyCode) {

    	BubblesMIDlet.log.info("keyPressed:"+keyCode);
    	// up, down, left, right, fire, left soft key, right soft key
        if( keyCode == -1 ) {
        	gameData.keyStates[5] = true;
        } else if( keyCode == -2 ) {
        	gameData.keyStates[6] = true;
        } else if( keyCode == -3 ) {
        	gameData.keyStates[3] = true;
        } else if( keyCode == -4) {
    	    gameData.keyStates[4] = true;
        } else if( keyCode == -5) {
        	gameData.keyStates[7] = true;
        } else if( keyCode == -6) {
        	gameData.keyStates[1] = true;
        } else if( keyCode == -7) {
        	gameData.keyStates[0] = true;
        } else {
        	super.keyPressed(keyCode);
        }
    }
    
    /**
     * Clears the slot that the matching press set, so a soft key slot stays true from press to
     * release.
     */
    protected final void keyReleased(final int keyCode) {
    	BubblesMIDlet.log.info("keyReleased:"+keyCode);
        if( keyCode == -1 ) {
        	gameData.keyStates[5] = false;
        } else if( keyCode == -2 ) {
        	gameData.keyStates[6] = false;
        } else if( keyCode == -3 ) {
        	gameData.keyStates[3] = false;
        } else if( keyCode == -4) {
    	    gameData.keyStates[4] = false;
        } else if( keyCode == -5) {
        	gameData.keyStates[7] = false;
        } else if( keyCode == -6) {
        	gameData.keyStates[1] = false;
        } else if( keyCode == -7) {
        	gameData.keyStates[0] = false;
        } else {
    		super.keyReleased(keyCode);
        }
    }

    /**
     * tapped and held are both set on press and cleared on release; the position is taken from the
     * press point.
     */
    protected final void pointerPressed(final int x, final int y) {

        gameData.held = true;
        gameData.tapped = true;
        gameData.pointerX = x;
        gameData.pointerY = y;
    }

    protected final void pointerReleased(final int x, final int y) {

        gameData.held = false;
        gameData.tapped = false;
    }

    /**
     * Dragging only moves the pointer position, leaving held and tapped as the press set them.
     */
    protected final void pointerDragged(final int x, final int y) {

        gameData.pointerX = x;
        gameData.pointerY = y;
    }


	/**
	 * Blocks the calling event thread until the game loop applies the state; once the loop has
	 * ended, as on exit when the platform hides the canvas, it returns at once. After 200 ms it
	 * returns too: a loop held in flushGraphics waits for this very thread, and paints nothing.
	 */
	private void waitForState(int stateToWaitFor){
		// Written before polling starts, so the loop applies it at its next iteration.
		requestedState = stateToWaitFor;

		// At most 20 checks of 10 ms, about 200 ms; running turning false ends the wait at once.
		for(int waited = 0; running && currentState != requestedState && waited < 20; waited++){
        	try {
        		Thread.sleep(10); // wait for the main loop to switch state
    		} catch (InterruptedException e) {
    			BubblesMIDlet.log.error(e);
    		}

		}
	}
	
	protected final void hideNotify() {
		super.hideNotify();
		BubblesMIDlet.log.info("BubblesCanvas.hideNotify()");
		// The loop is paused before the sound stops and the game screen pauses, so no frame
		// updates the screen while it pauses.
		waitForState(STATE_PAUSED);
		SoundManager.stopLoopSound();
		if (this.currentScreen instanceof Level || this.currentScreen instanceof GameScene){
			((Level)this.currentScreen).pause();
		}
	}

	protected final void showNotify() {
		super.showNotify();
		BubblesMIDlet.log.info("BubblesCanvas.showNotify()");
		// The loop is running again before the game's menu closes or the menu's loop sound
		// restarts.
		waitForState(STATE_RUNNING);
		if(this.currentScreen instanceof Level || this.currentScreen instanceof GameScene){
			((Level)this.currentScreen).closeMenu();
		} else if(this.currentScreen instanceof MainMenu){
			SoundManager.startLoopSound();
		}
		
	}

	
    /**
     * Called from BubblesMIDlet.destroyApp: resets the current screen if there is one, then
     * releases the sounds.
     */
    public final void disposeResources() {
    	BubblesMIDlet.log.info("BubblesCanvas.dispose()");
    	if(this.currentScreen != null){
    		this.currentScreen.reset();
    	}
		SoundManager.releaseSounds();
	}

	public static void exit(){
	    BubblesMIDlet.log.info("BubblesCanvas.exit()");
	    // Only clears the flag; the loop finishes its current frame and then calls
	    // BubblesMIDlet.quit.
	    BubblesCanvas.instance.running = false;
	}

	public static void requestShowAds() {
		// Takes effect at the next screen change, not immediately.
		BubblesCanvas.instance.showAdsPending = true;
	}
}
