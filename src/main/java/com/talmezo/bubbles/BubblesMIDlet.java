/*
 * Sets up logging to standard output and to a file, creates the game canvas, and on startApp
 * starts the canvas loop and shows it. Static helpers reach the single instance for quitting,
 * vibration and ad hooks.
 */
package com.talmezo.bubbles;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FileLogger;
import unnamed.LogCategory;
import unnamed.NodeLocator;
import unnamed.PatternLayout;
import unnamed.ConsoleLogger;

public class BubblesMIDlet extends MIDlet {

    /**
     * Assigned in startApp, so quit, vibrate, showAds and possiblyShowAds work only after that
     * call.
     */
    private static BubblesMIDlet instance;
    
    private BubblesCanvas canvas;
 
    
    public static LogCategory log;
	
	public static BubblesMIDlet getInstance() {
        return instance;
    }

    public BubblesMIDlet() {
        log = NodeLocator.getRoot();
	// Stdout Logger
		ConsoleLogger l = new ConsoleLogger();
	// File Logger
		FileLogger fl = new FileLogger();

            String fname = System.getProperty("fileconn.dir.photos") + "microlog.txt";

		// Strip the URL prefix and the root folder to get the file name
		int cont_start = fname.indexOf("//") + 2;
		int slash_pos = fname.indexOf("/", cont_start);
		String filename = fname.substring(slash_pos+1);
		
		System.out.println(filename);
		
		fl.setFileName(filename);
		
		// Same layout for standard out and file output
		final PatternLayout pl = new PatternLayout();
		
		l.setFormatter(pl);
		
		fl.setFormatter(pl);
		log.addAppender(l);
		log.addAppender(fl);

			log.info("BubblesMIDlet constructed");
		// The canvas is built here, but its loop starts only in startApp.
		this.canvas = new BubblesCanvas();
    }


    protected void destroyApp(final boolean unconditional) {
        this.canvas.disposeResources();
    }

    protected void pauseApp() {
        // Do nothing
    }

    protected void startApp() {
        final Display display = Display.getDisplay(this);

		// Set before the loop thread starts, since that thread can call quit.
		instance = this;
        this.canvas.startGameLoop();
        display.setCurrent(this.canvas);
    }
    
    /**
     * Called from the loop thread after BubblesCanvas.exit: frees canvas resources through
     * destroyApp, then tells the platform the MIDlet has ended.
     */
    public static void quit(){
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    }

    public static void vibrate(int milliseconds){
    	Display.getDisplay(instance).vibrate(milliseconds);
    }
    
	public void doShowAds(boolean show){
	
	}

	/**
	 * possiblyShowAds passes false to doShowAds and showAds passes true.
	 */
	public static void possiblyShowAds() {
		log.info("possiblyShowAds");
		getInstance().doShowAds(false);
	}
	public static void showAds() {
		log.info("showAds");
		getInstance().doShowAds(true);
	}
	
	/**
	 * These callbacks only log the event.
	 */
	public void inneractiveOnReceiveAd(){
		log.info("IA ReceiveAd");
	}
	
	public void inneractiveOnFailedToReceiveAd(){
		log.info("IA FailedToReceiveAd");		
	}
	public void inneractiveOnClickAd(){
		log.info("IA ClickAd");		
	}
	
	public void inneractiveOnSkipAd(){
		log.info("IA SkipAd");		
	}
	
	public void inneractiveOnReceiveDefaultAd(){
		log.info("IA ReceiveDefaultAd");		
	}
	
}
