/*
 * Loads and releases the images each screen needs, in groups for the logo, menu, game and buttons,
 * and keeps them in public static fields that drawing code reads directly. Sizes come from the
 * canvas dimensions. The menu, game and button groups each have a loaded flag, so a repeat load
 * call does nothing until a discard or resetLoadFlags clears the flag. Discarding disposes each
 * texture, drops the plain images, clears the flag and requests garbage collection. Textures are
 * built through createTexture, which logs memory use and yields null on OutOfMemoryError; plain
 * images are stretched to size by createTiledImage.
 */
package com.talmezo.bubbles;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Level;

public final class GameTextures {
   /**
    * Each flag is set only at the end of its load method and cleared by the matching discard
    * method or by resetLoadFlags.
    */
   private static boolean gameTexturesLoaded;
   private static boolean menuTexturesLoaded;
   private static boolean buttonTexturesLoaded;
   public static boolean introEnabled = true;
   public static Texture plusTwentyTexture;
   public static Texture arrowTexture;
   public static Texture menuBackgroundTexture;
   public static Texture menuBorderTexture;
   public static Texture scrollTexture;
   public static Texture warningLineTexture;
   public static Texture sparkleTexture;
   public static Texture logoTexture;
   public static Texture kaniTexture;
   public static Texture chainsawTexture;
   public static Texture newgameTexture;
   public static Texture newgamePressedTexture;
   public static Texture resumegameTexture;
   public static Texture resumegamePressedTexture;
   public static Texture saveexitTexture;
   public static Texture saveexitPressedTexture;
   public static Texture exitTexture;
   public static Texture exitPressedTexture;
   public static Texture buttonbgTexture;
   public static Texture buttonMusicTexture;
   public static Texture buttonSpeakerTexture;
   public static Texture buttoninfoTexture;
   public static Texture buttonvibraTexture;
   public static Texture buttonXTexture;
   /**
    * Private, but loaded and disposed together with the menu group.
    */
   private static Texture buttonTexture;
   private static Texture buttonPressedTexture;
   public static Texture menuButtonTexture;
   public static Texture bombBallTexture;
   public static Texture rainbowBallTexture;
   /**
    * Loaded and disposed with the game group, but not reachable from outside this class.
    */
   private static Texture warningLineYellowTexture;
   /**
    * Built from the same file as menuBackgroundTexture, but as a plain Image stretched to the
    * screen size.
    */
   public static Image menuBackgroundImage;
   public static Image backgroundImage;
   public static Image stoneImage;
   public static BitmapFont font;
   
   /**
    * Not guarded by a flag, so each call builds new textures. For a 240 pixel wide canvas the logo
    * is 240x60 and the second texture is 60x120.
    */
   public static void loadLogoTextures() {
      int width = BubblesCanvas.getInstance().getWidth();
      int logoHeight = width / 4;
      int kaniWidth = BubblesCanvas.getInstance().getWidth() / 4;
      // Shifting left by one doubles the width, so this texture is twice as tall as it is wide.
      int kaniHeight = kaniWidth << 1;
      logoTexture = createTexture("data/talmezo2.png", null, width, logoHeight);
      kaniTexture = createTexture("data/The_Kani.png", null, kaniWidth, kaniHeight);
   }

   /**
    * Calls dispose directly rather than through disposeTexture, so it must only follow a
    * successful loadLogoTextures; a null field throws NullPointerException here.
    */
   public static void discardLogoTextures() {
      BubblesMIDlet.log.debug("discardLogoTextures()");
      logoTexture.dispose();
      logoTexture = null;
      kaniTexture.dispose();
      kaniTexture = null;
   }

   public static void loadFont() {
      // This path already has its leading slash, unlike the paths passed to createTexture.
      font = new BitmapFont("/data/font2.fnt");
   }

   /**
    * Swallowing NullPointerException lets discard methods pass fields that createTexture left null
    * after running out of memory; it also hides any NullPointerException raised inside dispose
    * itself.
    */
   private static void disposeTexture(Texture texture) {
      try {
         texture.dispose();
      } catch (NullPointerException e) {
         // texture was never loaded
      }
   }

   public static void loadMenuTextures() {
      if(!menuTexturesLoaded) {
         int width = BubblesCanvas.getScreenWidth();
         int height = BubblesCanvas.getScreenHeight();
         menuBackgroundTexture = createTexture("data/menu.jpg", null, width, height);
         newgameTexture = createTexture("data/newgame.png", null, 0, 0);
         newgamePressedTexture = createTexture("data/newgame-pressed.png", null, 0, 0);
         resumegameTexture = createTexture("data/resumegame.png", null, 0, 0);
         resumegamePressedTexture = createTexture("data/resumegame-pressed.png", null, 0, 0);
         buttonTexture = createTexture("data/button.png", null, 0, 0);
         buttonPressedTexture = createTexture("data/button-pressed.png", null, 0, 0);
         menuBackgroundImage = createTiledImage("data/menu.jpg", BubblesCanvas.getScreenWidth(), BubblesCanvas.getScreenHeight());
         // createTexture returns null rather than throwing on OutOfMemoryError, so the flag is set
         // even if some fields ended up null.
         menuTexturesLoaded = true;
      }

   }

   public static void discardMenuTextures() {
      if(menuTexturesLoaded) {
         disposeTexture(menuBackgroundTexture);
         disposeTexture(null);
         disposeTexture(null);
         disposeTexture(null);
         disposeTexture(null);
         disposeTexture(newgameTexture);
         disposeTexture(newgamePressedTexture);
         disposeTexture(resumegameTexture);
         disposeTexture(resumegamePressedTexture);
         disposeTexture(buttonTexture);
         disposeTexture(buttonPressedTexture);
         // Plain images have no dispose, so they are released by dropping the reference before the
         // collection request below.
         menuBackgroundImage = null;
         menuTexturesLoaded = false;
         Runtime.getRuntime().gc();
      }

   }

   /**
    * Sizes are fractions of the screen. On a 320x480 screen the save and exit buttons are 225x96,
    * the arrow is 14x53, and ball-sized textures depend on Level.bubbleScale of the width and
    * Level.rowSpacing of the height.
    */
   public static void loadGameTextures() {
      if(!gameTexturesLoaded) {
         int ballWidth = (int)((float)BubblesCanvas.getScreenWidth() * Level.bubbleScale);
         int ballHeight = (int)((float)BubblesCanvas.getScreenHeight() * Level.rowSpacing);
         int buttonWidth = (int)((float)BubblesCanvas.getScreenWidth() * 0.703125F);
         int buttonHeight = (int)((float)BubblesCanvas.getScreenHeight() * 0.2F);
         int arrowWidth = (int)((float)BubblesCanvas.getScreenWidth() * 0.0444F);
         int arrowHeight = (int)((float)BubblesCanvas.getScreenHeight() * 0.1111F);
         // Scales 32 pixels in proportion to a 320 pixel reference width: 320 gives 32, 240 gives
         // 24.
         int sparkleSize = (int)((float)BubblesCanvas.getScreenWidth() / 320.0F * 32.0F);
         // Both full-screen images are stretched copies rather than Textures, which is why
         // discardGameTextures nulls them instead of disposing.
         backgroundImage = createTiledImage("data/bg.jpg", BubblesCanvas.getScreenWidth(), BubblesCanvas.getScreenHeight());
         stoneImage = createTiledImage("data/stone1.jpg", BubblesCanvas.getScreenWidth(), BubblesCanvas.getScreenHeight());
         plusTwentyTexture = createTexture("data/+20.png", null, ballWidth, ballHeight);
         arrowTexture = createTexture("data/arrow.png", null, arrowWidth, arrowHeight);
         warningLineTexture = createTexture("data/warning-line.png", null, 0, 0);
         saveexitTexture = createTexture("data/save&exit.png", null, buttonWidth, buttonHeight);
         saveexitPressedTexture = createTexture("data/save&exit-pressed.png", null, buttonWidth, buttonHeight);
         exitTexture = createTexture("data/exit.png", null, buttonWidth, buttonHeight);
         exitPressedTexture = createTexture("data/exit-pressed.png", null, buttonWidth, buttonHeight);
         sparkleTexture = createTexture("data/sparkle.png", null, sparkleSize, sparkleSize);
         bombBallTexture = createTexture("data/bomb.ball.64x64.png", null, ballWidth, ballHeight);
         rainbowBallTexture = createTexture("data/rainbow.ball.64x64.png", null, ballWidth, ballHeight);
         chainsawTexture = createTexture("data/chainsaw.png", null, ballWidth, ballHeight);
         warningLineYellowTexture = createTexture("data/warning-line-yellow.png", null, 0, 0);
         int menuButtonWidth = (int)((float)BubblesCanvas.getScreenWidth() * 0.2F);
         // The height is half the width: a 320 pixel screen gives a 64x32 texture.
         menuButtonTexture = createTexture("data/bubbles_menu_button.png", null, menuButtonWidth, (int)((float)menuButtonWidth / 2.0F));
         gameTexturesLoaded = true;
      }

   }

   public static void discardGameTextures() {
      if(gameTexturesLoaded) {
         disposeTexture(plusTwentyTexture);
         disposeTexture(arrowTexture);
         disposeTexture(null);
         disposeTexture(warningLineTexture);
         disposeTexture(saveexitTexture);
         disposeTexture(saveexitPressedTexture);
         disposeTexture(exitTexture);
         disposeTexture(exitPressedTexture);
         disposeTexture(sparkleTexture);
         disposeTexture(bombBallTexture);
         disposeTexture(rainbowBallTexture);
         disposeTexture(chainsawTexture);
         disposeTexture(warningLineYellowTexture);
         disposeTexture(null);
         disposeTexture(menuButtonTexture);
         // Released by dropping references, as with the menu image.
         backgroundImage = null;
         stoneImage = null;
         gameTexturesLoaded = false;
         Runtime.getRuntime().gc();
      }

   }

   /**
    * On a 320x480 screen each button is 53x53, since the extra 0.666 factor on height offsets the
    * 2:3 screen shape. The border is the screen width by 1.4 times the screen height, 320x672, so
    * it is taller than the screen.
    */
   public static void loadButtonTextures() {
      if(!buttonTexturesLoaded) {
         int buttonWidth = (int)((float)BubblesCanvas.getScreenWidth() * 0.1666F);
         int buttonHeight = (int)((float)BubblesCanvas.getScreenHeight() * 0.1666F * 0.666F);
         int borderWidth = BubblesCanvas.getScreenWidth();
         int borderHeight = (int)((float)BubblesCanvas.getScreenHeight() * 1.4F);
         menuBorderTexture = createTexture("data/menu-border.png", null, borderWidth, borderHeight);
         scrollTexture = createTexture("data/scroll2.png", null, BubblesCanvas.getScreenWidth(), BubblesCanvas.getScreenHeight());
         createTexture("data/+1.png", null, 0, 0);
         buttonMusicTexture = createTexture("data/button-music.png", null, buttonWidth, buttonHeight);
         buttonSpeakerTexture = createTexture("data/button-speaker.png", null, buttonWidth, buttonHeight);
         buttonbgTexture = createTexture("data/button-bg.png", null, buttonWidth, buttonHeight);
         buttoninfoTexture = createTexture("data/button-info.png", null, buttonWidth, buttonHeight);
         buttonXTexture = createTexture("data/button-X.png", null, buttonWidth, buttonHeight);
         buttonvibraTexture = createTexture("data/button-vibra.png", null, buttonWidth, buttonHeight);
         buttonTexturesLoaded = true;
      }

   }

   /**
    * Only clears the flags: current textures and images stay referenced until the next load call
    * overwrites the fields, and nothing is disposed here.
    */
   public static void resetLoadFlags() {
      menuTexturesLoaded = false;
      buttonTexturesLoaded = false;
      gameTexturesLoaded = false;
   }

   /**
    * Prefixes a slash so the path resolves from the root of the application's resources. On
    * OutOfMemoryError it prints the trace and returns null, so callers may store null. The finally
    * block runs on every outcome, logging how many kilobytes the texture took and what remains
    * free, then requests garbage collection.
    */
   private static Texture createTexture(String path, String name, int width, int height) {
      path = "/" + path;
      // Measured before construction so the logged difference covers just this texture; for
      // example 300000 bytes taken is logged as 292KB.
      long freeBefore = Runtime.getRuntime().freeMemory();

      try {
         return new Texture(path, width, height);
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         return null;
      } finally {
         long freeAfter = Runtime.getRuntime().freeMemory();
         BubblesMIDlet.log.debug("Mem taken:" + ((freeBefore - freeAfter) / 1024L + "KB\t\tFree:" + freeAfter / 1024L + "KB"));
         Runtime.getRuntime().gc();
      }
   }

   /**
    * Resizes the source image to width by height with nearest-pixel sampling in two passes:
    * columns into an intermediate of the target width and the source height, then rows into the
    * result. Any failure, including a null source from loadImage causing a NullPointerException or
    * a zero width or height dividing by zero, is caught and returns null.
    */
   private static Image createTiledImage(String path, int width, int height) {
      Image result;

      try {
         try {
            Image source = loadImage(path);
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            // Stretch horizontally one column at a time, stepping through the source in 16.16 fixed point
            Image stretched = Image.createImage(width, sourceHeight);
            Graphics graphics = stretched.getGraphics();
            // The step is source pixels per target pixel with 16 fractional bits. For a 64 pixel
            // source and 256 pixel target the step is 16384, a quarter pixel, and starting at half
            // a step samples each target pixel at its centre. A source side of 32768 or more
            // overflows the shift.
            int step = (sourceWidth << 16) / width;
            int position = step / 2;

            for(int column = 0; column < width; ++column) {
               // The one-column clip means only the single source column lined up with this target
               // column is copied.
               graphics.setClip(column, 0, 1, sourceHeight);
               // Offsetting by the source column index puts that source column exactly at the
               // target column: at column 5 the position is 90112, whose integer part is 1, so the
               // source is drawn at x 4 and its column 1 lands on column 5.
               graphics.drawImage(source, column - (position >> 16), 0, Graphics.TOP | Graphics.LEFT);
               position += step;
            }

            // Then stretch vertically one row at a time
            result = Image.createImage(width, height);
            graphics = result.getGraphics();
            // Same fixed-point stepping as the horizontal pass, now over rows of the intermediate
            // image.
            step = (sourceHeight << 16) / height;
            position = step / 2;

            for(int row = 0; row < height; ++row) {
               graphics.setClip(0, row, width, 1);
               graphics.drawImage(stretched, 0, row - (position >> 16), Graphics.TOP | Graphics.LEFT);
               position += step;
            }
         } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Runtime.getRuntime().exit(1);
            Runtime.getRuntime().gc();
            return null;
         }
      } catch (Throwable t) {
         Runtime.getRuntime().gc();
         return null;
      }

      Runtime.getRuntime().gc();
      return result;
   }

   /**
    * Returns null when the resource cannot be read or on any other Throwable, leaving the caller
    * to deal with a null image.
    */
   private static Image loadImage(String path) {
      path = "/" + path;

      try {
         BubblesMIDlet.log.debug("Loading native image: " + path);
         return Image.createImage(path);
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      } catch (Throwable t) {
         return null;
      }
   }
}
