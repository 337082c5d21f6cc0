/*
 * Runs the title menu as a per-frame widget: update reads key states and taps from the canvas's
 * shared game data, moves a highlight, opens a new-game panel and three message dialogs, and paint
 * draws the background, toggle buttons, highlight, dialogs and panel. The constructor fills the
 * dialogs from localized strings and the loaded score tables, and copies the stored sound settings
 * into SoundManager. Toggling sound or music saves the settings through the level manager and
 * flips the shared Settings object. When a choice ends the menu, finished turns true and
 * getGameMode tells the caller which mode was picked; the tap branch of update waits until paint
 * has run once.
 */
package unnamed;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.BubblesMIDlet;
import com.talmezo.bubbles.GameDataManager;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.LabelledId;
import com.talmezo.bubbles.Settings;
import com.talmezo.bubbles.SoundManager;
import com.talmezo.bubbles.Sprite;
import com.talmezo.bubbles.Strings;

import javax.microedition.lcdui.Graphics;

public final class MainMenu
implements Widget {
   private Sprite background;
   private MenuList newGamePanel;
   /**
    * True while the new-game panel is open; its key handling then takes the place of every other
    * key action.
    */
   private boolean newGamePanelOpen = false;
   private MessageDialog infoDialog;
   private boolean infoOpen = false;
   private MessageDialog scoresDialog;
   private boolean scoresOpen = false;
   private MessageDialog aboutDialog;
   private boolean aboutOpen = false;
   /**
    * Set once a choice leaves the menu; the caller polls isFinished and then reads gameMode.
    */
   private boolean finished = false;
   private GameDataManager dataManager;
   /**
    * 1 when the new-game entry is taken and 2 for load game, as the log lines in update show; 3
    * comes from key index 3 or tap region 4.
    */
   private int gameMode;
   /**
    * Set only when the key path opens the panel, and cleared when newGamePanel.animate() returns
    * true; while set, no key or tap reaches the panel.
    */
   private boolean panelAnimating = false;
   /**
    * Stays false until the first paint, so the second input branch in update ignores input before
    * anything has been drawn.
    */
   private boolean painted = false;
   private Button speakerButton;
   private Button musicButton;
   private Button infoButton;
   private Settings settings;
   /**
    * Counts down only while non-negative; the second input branch in update runs only after it
    * drops below zero.
    */
   private float touchCooldown = 0.0f;
   private boolean vibrationOn;
   private boolean hasSavedGame;
   /**
    * Key-driven highlight, 0 to 7 once a direction key is pressed; -1 means nothing is highlighted
    * yet and acts like 0 on select.
    */
   private int selectedIndex = -1;
   /**
    * Decremented every frame, even below zero; key actions need it at or below zero, and each
    * action resets it to 0.3.
    */
   private float keyCooldown = 0.0f;

   /**
    * Needs BubblesCanvas.levelManager and the textures ready before construction. scaleX and
    * scaleY compare the canvas to a 512 by 1024 layout; a 256 by 512 canvas gives 0.5 each, and
    * the buttons use that divided by 1.7, about 0.29.
    */
   public MainMenu(boolean hasSavedGame, Settings settings) {
      float scaleX = (float)BubblesCanvas.getInstance().getWidth() / 512.0f;
      float scaleY = (float)BubblesCanvas.getInstance().getHeight() / 1024.0f;
      this.background = new Sprite(GameTextures.menuBackgroundTexture);
      this.newGamePanel = new MenuList(hasSavedGame);
      this.hasSavedGame = hasSavedGame;
      this.infoDialog = new MessageDialog();
      this.infoOpen = false;
      this.infoDialog.setText(Strings.getString("menuinfo1"));
      this.infoDialog.setCaption(Strings.getString("menuinfo2"));
      this.infoDialog.setSubtitle(Strings.getString("menuinfo3"));
      this.infoDialog.setFootnote(Strings.getString("menuinfo4"));
      this.scoresDialog = new MessageDialog();
      this.infoOpen = false;
      this.aboutDialog = new MessageDialog();
      this.aboutDialog.setText(Strings.getString("abouttext"));
      this.dataManager = BubblesCanvas.levelManager;
      // Both score tables are loaded before the loop below reads them.
      this.dataManager.loadHighScores();
      this.dataManager.loadAmScores();
      String normalScores = Strings.getString("normalgame");
      String arcadeScores = Strings.getString("arcadegame");
      // Reads exactly ten entries by index, so both score vectors must hold at least ten elements
      // or elementAt throws. A null normal entry skips that rank in both columns; otherwise each
      // adds a line, so id 1200 with label AAA gives "1200 - AAA".
      for (int index = 0; index < 10; ++index) {
         LabelledId normalEntry = (LabelledId)this.dataManager.getHighScores().elementAt(index);
         LabelledId arcadeEntry = (LabelledId)this.dataManager.getAmScores().elementAt(index);
         if (normalEntry == null) continue;
         normalScores = new StringBuffer().append(normalScores).append(normalEntry.getId()).append(" - ").append(normalEntry.getLabel()).append("\n").toString();
         arcadeScores = new StringBuffer().append(arcadeScores).append(arcadeEntry.getId()).append(" - ").append(arcadeEntry.getLabel()).append("\n").toString();
      }
      // Normal scores fill the dialog text and arcade scores fill its caption.
      this.scoresDialog.setText(normalScores);
      this.scoresDialog.setCaption(arcadeScores);
      // The stored sound flags are copied into SoundManager's static switches, so the saved
      // settings take effect as soon as the menu is built.
      if (!settings.sfxOn) {
         SoundManager.sfxEnabled = false;
      } else {
         SoundManager.sfxEnabled = true;
      }
      if (!settings.musicOn) {
         SoundManager.musicEnabled = false;
      } else {
         SoundManager.musicEnabled = true;
      }
      if (!settings.vibrationOn) {
         this.vibrationOn = false;
      } else {
         this.vibrationOn = true;
      }
      // the three toggle buttons are laid out right to left along the top edge
      float musicX = (float)BubblesCanvas.getScreenWidth() - GameTextures.buttonMusicTexture.getWidth();
      // Each X steps left by one texture width: with a 240-wide screen and 40-wide textures, music
      // sits at 200, speaker at 160 and info at 120. The speaker's offset uses the music texture's
      // width.
      float speakerX = musicX - GameTextures.buttonMusicTexture.getWidth();
      float infoX = speakerX - GameTextures.buttonSpeakerTexture.getWidth();
      // The last argument is true when the feature is off, and press() flips it later; the info
      // button passes true and uses the same texture for both states.
      this.musicButton = new Button(GameTextures.buttonMusicTexture, GameTextures.buttonXTexture, scaleX / 1.7f, scaleY / 1.7f, musicX, 0.0f, !settings.musicOn);
      this.speakerButton = new Button(GameTextures.buttonSpeakerTexture, GameTextures.buttonXTexture, scaleX / 1.7f, scaleY / 1.7f, speakerX, 0.0f, !settings.sfxOn);
      this.infoButton = new Button(GameTextures.buttoninfoTexture, GameTextures.buttoninfoTexture, scaleX / 1.7f, scaleY / 1.7f, infoX, 0.0f, true);
      // The Settings object is kept by reference, so the flips made in update are seen by every
      // other holder of it.
      this.settings = settings;
   }

   /**
    * Runs once per frame in two branches. The first acts on keys, gated by keyCooldown; the
    * second, gated by touchCooldown and painted, handles taps and keys 0 to 2. The panel animation
    * and dialog fades advance at the end whichever branch ran.
    */
   public final void update() {
      // -1 for keys 3/5, 1 for keys 4/6, 0 otherwise
      int direction = 0;
      if (BubblesCanvas.getGameData().isKeyDown(3) || BubblesCanvas.getGameData().isKeyDown(5)) {
         direction = -1;
      } else if (BubblesCanvas.getGameData().isKeyDown(4) || BubblesCanvas.getGameData().isKeyDown(6)) {
         direction = 1;
      }
      // Key 7 selects; keys 0 or 1 count as back, but back is only read here while the panel is
      // open.
      boolean select = BubblesCanvas.getGameData().isKeyDown(7);
      boolean back = BubblesCanvas.getGameData().isKeyDown(0) || BubblesCanvas.getGameData().isKeyDown(1);
      // While the panel is open, keys act only on it.
      if (this.newGamePanelOpen) {
         if (this.keyCooldown <= 0.0f && !this.panelAnimating) {
            if (back) {
               this.newGamePanelOpen = false;
               this.newGamePanel.hide();
               // The touch cooldown stops the second branch from seeing the same key 1 and opening
               // the panel again at once.
               this.touchCooldown = 0.3f;
            } else if (direction != 0) {
               this.keyCooldown = 0.3f;
               this.newGamePanel.moveSelection(direction);
            } else if (select) {
               // A panel selection of -1 gives mode 2 when a saved game exists and mode 1 when
               // none does.
               switch (this.newGamePanel.selection) {
                  case -1: {
                     this.gameMode = this.hasSavedGame ? 2 : 1;
                     this.finished = true;
                     break;
                  }
                  case 0: {
                     this.gameMode = 1;
                     this.finished = true;
                     break;
                  }
                  case 1: {
                     this.gameMode = 2;
                     this.finished = true;
                  }
               }
            }
         }
      } else if (this.keyCooldown <= 0.0f && !this.panelAnimating) {
         // With the panel closed, an open dialog claims every key press first: any direction or
         // select advances it, and the dialog closes when advance returns true.
         if (this.aboutOpen) {
            if (direction != 0 || select) {
               this.keyCooldown = 0.3f;
               if (this.aboutDialog.advance()) {
                  this.aboutOpen = false;
               }
            }
         } else if (this.infoOpen) {
            if (direction != 0 || select) {
               this.keyCooldown = 0.3f;
               if (this.infoDialog.advance()) {
                  this.infoOpen = false;
               }
            }
         } else if (this.scoresOpen) {
            if (direction != 0 || select) {
               this.keyCooldown = 0.3f;
               if (this.scoresDialog.advance()) {
                  this.scoresOpen = false;
               }
            }
         } else if (direction != 0) {
            this.keyCooldown = 0.3f;
            // Wraps through 0 to 7: from -1 a step of +1 gives 0, from 0 a step of -1 gives 7, and
            // from 7 a step of +1 gives 0.
            this.selectedIndex += direction;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 7;
            } else if (this.selectedIndex >= 8) {
               this.selectedIndex = 0;
            }
         } else if (select) {
            this.keyCooldown = 0.3f;
            // Key indices differ from the tap region numbers of getButtonAt: here 1 exits and 3
            // sets mode 3, while for taps region 2 exits and region 4 sets mode 3.
            switch (this.selectedIndex) {
               case -1: 
               case 0: {
                  // Only this path sets panelAnimating, which blocks panel input until animate()
                  // reports the opening done.
                  this.panelAnimating = true;
                  this.newGamePanelOpen = true;
                  this.newGamePanel.open();
                  this.touchCooldown = 0.3f;
                  this.keyCooldown = 0.3f;
                  break;
               }
               case 1: {
                  SoundManager.playSfx(3);
                  BubblesCanvas.exit();
                  break;
               }
               case 2: {
                  SoundManager.playSfx(3);
                  this.scoresDialog.show(false);
                  this.scoresOpen = true;
                  break;
               }
               case 3: {
                  SoundManager.playSfx(3);
                  GameTextures.font.setAlpha(1.0f, 1.0f, 1.0f, 1.0f);
                  this.finished = true;
                  this.gameMode = 3;
                  break;
               }
               case 4: {
                  SoundManager.playSfx(3);
                  this.aboutDialog.show(false);
                  this.aboutOpen = true;
                  break;
               }
               case 5: {
                  SoundManager.playSfx(3);
                  // The button sprite, SoundManager's flag and the stored setting are flipped
                  // together so they stay in step.
                  this.speakerButton.press();
                  SoundManager.sfxEnabled = !SoundManager.sfxEnabled;
                  // The value saved is the flipped sfxOn, written before the field itself is
                  // toggled, so the stored setting and the field end up agreeing.
                  this.dataManager.saveSettings(!this.settings.sfxOn, this.settings.musicOn, this.settings.backgroundOn, this.vibrationOn);
                  this.settings.sfxOn = !this.settings.sfxOn;
                  break;
               }
               case 6: {
                  SoundManager.playSfx(3);
                  this.musicButton.press();
                  SoundManager.musicEnabled = !SoundManager.musicEnabled;
                  // Same save-then-flip order as the speaker toggle, this time for musicOn. The
                  // loop sound then starts or stops to match the new value.
                  this.dataManager.saveSettings(this.settings.sfxOn, !this.settings.musicOn, this.settings.backgroundOn, this.vibrationOn);
                  this.settings.musicOn = !this.settings.musicOn;
                  if (this.settings.musicOn) {
                     SoundManager.startLoopSound();
                     break;
                  }
                  SoundManager.stopLoopSound();
                  break;
               }
               case 7: {
                  if (!this.infoOpen) {
                     SoundManager.playSfx(3);
                     this.infoDialog.show(false);
                     this.infoOpen = true;
                  } else if (this.infoDialog.advance()) {
                     this.infoOpen = false;
                  }
                  this.keyCooldown = 0.3f;
               }
            }
         }
      }
      // keyCooldown falls every frame with no floor; with a frame time of 0.1, a reset to 0.3
      // blocks keys for about three frames.
      this.keyCooldown -= BubblesCanvas.getInstance().getFrameTime();
      // touchCooldown counts down only while non-negative, so the branch below runs from the first
      // frame it is below zero, and only once paint has run.
      if (this.touchCooldown >= 0.0f) {
         this.touchCooldown -= BubblesCanvas.getInstance().getFrameTime();
      } else if (this.painted) {
         // Keys 0, 1 or 2 close an open info dialog, scores dialog or panel, checked in that order
         // so only one closes per press; the touch cooldown is then re-armed.
         if ((BubblesCanvas.getGameData().isKeyDown(0) || BubblesCanvas.getGameData().isKeyDown(1) || BubblesCanvas.getGameData().isKeyDown(2)) && (this.newGamePanelOpen || this.scoresOpen || this.infoOpen) && !this.panelAnimating) {
            if (this.infoOpen) {
               this.infoOpen = false;
               this.infoDialog.hide();
            } else if (this.scoresOpen) {
               this.scoresOpen = false;
               this.scoresDialog.hide();
            } else if (this.newGamePanelOpen) {
               this.newGamePanelOpen = false;
               this.newGamePanel.hide();
            } else if (this.aboutOpen) {
               this.aboutDialog.hide();
               this.aboutOpen = false;
            }
            this.touchCooldown = 0.3f;
         } else if (BubblesCanvas.getGameData().isKeyDown(1) && !this.panelAnimating && !this.newGamePanelOpen) {
            this.newGamePanelOpen = true;
            this.newGamePanel.open();
            this.touchCooldown = 0.3f;
         } else if (this.infoOpen && BubblesCanvas.getGameData().consumeTap()) {
            SoundManager.playSfx(3);
            if (this.infoDialog.advance()) {
               this.infoOpen = false;
            }
         } else if (this.aboutOpen && BubblesCanvas.getGameData().consumeTap()) {
            SoundManager.playSfx(3);
            // The about dialog closes after one tap whatever advance returns, while info and
            // scores close only when advance returns true.
            this.aboutDialog.advance();
            this.aboutOpen = false;
         } else if (this.scoresOpen && BubblesCanvas.getGameData().consumeTap()) {
            SoundManager.playSfx(3);
            if (this.scoresDialog.advance()) {
               this.scoresOpen = false;
            }
         } else if (this.newGamePanelOpen && BubblesCanvas.getGameData().consumeTap() && !this.panelAnimating) {
            // Pointer Y is flipped to height minus pointerY before hit testing. handlePress result
            // 0 closes the panel, 1 starts a new game and 2 loads one, as the log lines record;
            // other results do nothing.
            switch (this.newGamePanel.handlePress(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY)) {
               case 0: {
                  SoundManager.playSfx(3);
                  this.newGamePanel.hide();
                  this.newGamePanelOpen = false;
                  break;
               }
               case 1: {
                  BubblesMIDlet.log.debug("ngPanel Start new game");
                  SoundManager.playSfx(3);
                  GameTextures.font.setAlpha(1.0f, 1.0f, 1.0f, 1.0f);
                  this.finished = true;
                  this.gameMode = 1;
                  break;
               }
               case 2: {
                  BubblesMIDlet.log.debug("ngPanel Load game");
                  SoundManager.playSfx(3);
                  GameTextures.font.setAlpha(1.0f, 1.0f, 1.0f, 1.0f);
                  this.finished = true;
                  this.gameMode = 2;
               }
            }
         } else if (BubblesCanvas.getGameData().consumeTap() && !this.panelAnimating) {
            // A tap with nothing open is hit-tested twice, once for the log and once for the
            // switch, with the same flipped coordinates.
            BubblesMIDlet.log.debug(new StringBuffer().append("buttonPressed:").append(MainMenu.getButtonAt(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY)).toString());
            switch (MainMenu.getButtonAt(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY)) {
               case 0: {
                  SoundManager.playSfx(3);
                  GameTextures.font.setAlpha(1.0f, 1.0f, 1.0f, 1.0f);
                  this.newGamePanelOpen = true;
                  this.newGamePanel.open();
                  break;
               }
               case 4: {
                  SoundManager.playSfx(3);
                  GameTextures.font.setAlpha(1.0f, 1.0f, 1.0f, 1.0f);
                  this.finished = true;
                  this.gameMode = 3;
                  break;
               }
               case 2: {
                  SoundManager.playSfx(3);
                  BubblesCanvas.exit();
                  break;
               }
               case 3: {
                  SoundManager.playSfx(3);
                  this.scoresDialog.show(false);
                  this.scoresOpen = true;
                  break;
               }
               case 7: {
                  SoundManager.playSfx(3);
                  this.aboutDialog.show(false);
                  this.aboutOpen = true;
                  break;
               }
               case 6: {
                  SoundManager.playSfx(3);
                  // Same toggle as key index 6, including the save-then-flip order and the loop
                  // sound start or stop.
                  this.musicButton.press();
                  SoundManager.musicEnabled = !SoundManager.musicEnabled;
                  this.dataManager.saveSettings(this.settings.sfxOn, !this.settings.musicOn, this.settings.backgroundOn, this.vibrationOn);
                  this.settings.musicOn = !this.settings.musicOn;
                  if (this.settings.musicOn) {
                     SoundManager.startLoopSound();
                     break;
                  }
                  SoundManager.stopLoopSound();
                  break;
               }
               case 1: {
                  SoundManager.playSfx(3);
                  this.infoDialog.show(false);
                  this.infoOpen = true;
                  break;
               }
               case 5: {
                  SoundManager.playSfx(3);
                  this.speakerButton.press();
                  SoundManager.sfxEnabled = !SoundManager.sfxEnabled;
                  this.dataManager.saveSettings(!this.settings.sfxOn, this.settings.musicOn, this.settings.backgroundOn, this.vibrationOn);
                  this.settings.sfxOn = !this.settings.sfxOn;
               }
            }
         }
      }
      // Called every frame whether or not the panel is moving; clears panelAnimating once the
      // panel reports its animation done.
      if (this.newGamePanel.animate()) {
         this.panelAnimating = false;
      }
      // Fades advance each frame for all three dialogs, open or not.
      this.infoDialog.updateFade();
      this.scoresDialog.updateFade();
      this.aboutDialog.updateFade();
   }

   /**
    * Draws back to front: background, toggle buttons, highlight, then the dialogs and the panel on
    * top, and finally marks the menu as painted.
    */
   public final void paint(Graphics graphics) {
      // If the background image is null, drawImage throws NullPointerException and only the
      // background is skipped; the rest still draws.
      try {
         graphics.drawImage(GameTextures.menuBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      catch (NullPointerException nullPointerException) {
      }
      this.speakerButton.draw(graphics);
      this.musicButton.draw(graphics);
      this.infoButton.draw(graphics);
      // highlight rectangle around the key-selected menu entry
      float rectX = 0.0f;
      float rectY = 0.0f;
      float rectWidth = 0.0f;
      float rectHeight = 0.0f;
      // With the panel open or no index selected, all four values stay 0 and drawRoundRect gets a
      // zero-size rectangle at the origin.
      if (!this.newGamePanelOpen) {
         switch (this.selectedIndex) {
            case 0: {
               // Entries 0 to 3 and 7 use fractions of the screen size; on a 360 by 640 screen
               // entry 0 starts at x 145, y 325 and is 110 by 90.
               rectX = 0.4027778f * BubblesCanvas.getScreenWidth();
               rectY = 0.5078125f * BubblesCanvas.getScreenHeight();
               rectWidth = 0.30555555f * BubblesCanvas.getScreenWidth();
               rectHeight = 0.140625f * BubblesCanvas.getScreenHeight();
               break;
            }
            case 1: {
               rectX = 0.5694444f * BubblesCanvas.getScreenWidth();
               rectY = 0.4296875f * BubblesCanvas.getScreenHeight();
               rectWidth = 0.31944445f * BubblesCanvas.getScreenWidth();
               rectHeight = 0.125f * BubblesCanvas.getScreenHeight();
               break;
            }
            case 2: {
               rectX = 0.3472222f * BubblesCanvas.getScreenWidth();
               rectY = 0.6484375f * BubblesCanvas.getScreenHeight();
               rectWidth = 0.625f * BubblesCanvas.getScreenWidth();
               rectHeight = 0.140625f * BubblesCanvas.getScreenHeight();
               break;
            }
            case 3: {
               rectX = 0.041666668f * BubblesCanvas.getScreenWidth();
               rectY = 0.8f * BubblesCanvas.getScreenHeight();
               rectWidth = 0.5f * BubblesCanvas.getScreenWidth();
               rectHeight = 0.1953125f * BubblesCanvas.getScreenHeight();
               break;
            }
            case 4: {
               // Entries 4 to 6 frame a toggle button's sprite, turning its Y into a top-down
               // coordinate as screen height minus y minus height minus 1; with height 640, y 0
               // and a 40-high sprite the box starts at 599.
               rectWidth = this.infoButton.getSprite().getWidth();
               rectHeight = this.infoButton.getSprite().getHeight();
               rectX = this.infoButton.getSprite().getX();
               rectY = BubblesCanvas.getScreenHeight() - this.infoButton.getSprite().getY() - rectHeight - 1.0f;
               break;
            }
            case 5: {
               rectWidth = this.speakerButton.getSprite().getWidth();
               rectHeight = this.speakerButton.getSprite().getHeight();
               rectX = this.speakerButton.getSprite().getX();
               rectY = BubblesCanvas.getScreenHeight() - this.speakerButton.getSprite().getY() - rectHeight - 1.0f;
               break;
            }
            case 6: {
               // The music box is drawn one pixel narrower than its sprite.
               rectWidth = this.musicButton.getSprite().getWidth() - 1;
               rectHeight = this.musicButton.getSprite().getHeight();
               rectX = this.musicButton.getSprite().getX();
               rectY = BubblesCanvas.getScreenHeight() - this.musicButton.getSprite().getY() - rectHeight - 1.0f;
               break;
            }
            case 7: {
               rectX = 0.18055555f * BubblesCanvas.getScreenWidth();
               rectY = 0.453125f * BubblesCanvas.getScreenHeight();
               rectWidth = 0.25f * BubblesCanvas.getScreenWidth();
               rectHeight = 0.109375f * BubblesCanvas.getScreenHeight();
            }
         }
      }
      // Corner arcs are 10 by 10; the float values are truncated to int.
      graphics.drawRoundRect((int)rectX, (int)rectY, (int)rectWidth, (int)rectHeight, 10, 10);
      this.infoDialog.draw(graphics);
      this.scoresDialog.draw(graphics);
      this.aboutDialog.draw(graphics);
      this.newGamePanel.paint(graphics);
      // Enables the second input branch of update.
      this.painted = true;
   }

   /**
    * Polled by the caller each frame; once true, getGameMode holds the choice.
    */
   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Leaves all fields untouched.
    */
   public final void reset() {
   }

   /**
    * Returns 0 until a choice in update sets it.
    */
   public final int getGameMode() {
      return this.gameMode;
   }

   /**
    * Maps a point, with y measured from the bottom as update passes it, to a region number or -1.
    * Tests run in order and the first match wins, so where areas overlap the earlier test takes
    * the point; at y 0.1h and x 0.9w it matches 6 before 5. Width over 2 is integer division.
    */
   private static int getButtonAt(int x, int y) {
      // Region 0 on a 240 by 320 screen spans x from 96 to 160.8 and y from 112 to 185.6.
      if (x > BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * 0.1f && x < BubblesCanvas.getInstance().getWidth() / 2 + BubblesCanvas.getInstance().getWidth() * 0.17f && y > BubblesCanvas.getInstance().getHeight() / 2 - BubblesCanvas.getInstance().getHeight() * 0.15f && y < BubblesCanvas.getInstance().getHeight() / 2 + BubblesCanvas.getInstance().getHeight() * 0.08f) {
         return 0;
      }
      if (x > BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * 0.36f && x < BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * 0.05f && y > BubblesCanvas.getInstance().getHeight() / 2 - BubblesCanvas.getInstance().getHeight() * 0.08f && y < BubblesCanvas.getInstance().getHeight() / 2 + BubblesCanvas.getInstance().getHeight() * 0.1f) {
         return 1;
      }
      if (x > BubblesCanvas.getInstance().getWidth() / 2 + BubblesCanvas.getInstance().getWidth() * 0.1f && x < BubblesCanvas.getInstance().getWidth() / 2 + BubblesCanvas.getInstance().getWidth() * 0.3f && y > BubblesCanvas.getInstance().getHeight() / 2 - BubblesCanvas.getInstance().getHeight() * 0.08f && y < BubblesCanvas.getInstance().getHeight() / 2 + BubblesCanvas.getInstance().getHeight() * 0.1f) {
         return 2;
      }
      // Region 3 is a full-width band between 0.2 and 0.4 of the height, checked after the three
      // central boxes.
      if (y < BubblesCanvas.getInstance().getHeight() * 0.4f && y > BubblesCanvas.getInstance().getHeight() * 0.2f) {
         return 3;
      }
      if (y < BubblesCanvas.getInstance().getHeight() * 0.2f && x > BubblesCanvas.getInstance().getWidth() * 0.1f && x < BubblesCanvas.getInstance().getWidth() * 0.5f) {
         return 4;
      }
      // Regions 6, 5 and 7 share the band below 0.12 of the height and are told apart by x
      // thresholds of 0.82, 0.68 and 0.55 of the width, tested from the right.
      if (y < BubblesCanvas.getInstance().getHeight() * 0.12f && x > BubblesCanvas.getInstance().getWidth() * 0.82f) {
         return 6;
      }
      if (y < BubblesCanvas.getInstance().getHeight() * 0.12f && x > BubblesCanvas.getInstance().getWidth() * 0.68f) {
         return 5;
      }
      if (y < BubblesCanvas.getInstance().getHeight() * 0.12f && x > BubblesCanvas.getInstance().getWidth() * 0.55f) {
         return 7;
      }
      // -1 matches no case in update's switch, so such a tap changes nothing.
      return -1;
   }
}
