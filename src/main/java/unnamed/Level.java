/*
 * Runs one level of a bubble shooter: it builds the bubble field from a generator or from a saved
 * row string, then each update() call advances timers, loads the launcher from the preview bubble,
 * turns key or pointer input into a shot, and resolves landed shots. A landed bubble starts a
 * breadth-first chain search whose depth numbers (lastIndex) drive a stepwise pop animation. After
 * each pop step, a depth-first search finds groups no longer joined to the top and sets them
 * falling, and collected fallers pay out balls or weapon effects. Shared state ties these steps
 * together: the bubbles Vector, whose last element is the loaded or flying bubble; the fixed
 * 256-slot popping and falling arrays with their counts; and each bubble's armed flag, which
 * serves as the visited mark for both searches. paint() draws the same state in layers, and
 * restartPending plus quitRequested carry tap decisions to the top of the next update().
 */
package unnamed;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.BitmapFont;
import com.talmezo.bubbles.BubbleLevelGenerator;
import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.BubblesMIDlet;
import com.talmezo.bubbles.SavedGame;
import com.talmezo.bubbles.GameDataManager;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.PopEffectManager;
import com.talmezo.bubbles.Settings;
import com.talmezo.bubbles.SoundManager;
import com.talmezo.bubbles.Sprite;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Main game controller and state machine.
 *  Handles bubble shooting, chain detection,
 *  power menu, message boxes, and level progression.
 */
public class Level implements Widget {

    /** Bubble width relative to the screen width */
    public static float bubbleScale;

    /** Bubble height relative to the screen height */
    public static float rowSpacing;

    /** Speed passed to new bubbles */
    public static float bubbleSpeed;

    /** Whether the background image is drawn */
    private boolean showBackground = false;
    /** Aim crosshair/arrow visuals for the launcher */
    protected Shooter aimer;
    /** True while the aim visuals are shown */
    protected boolean aiming;

    /**
     * True only while a pointer-held aim was accepted by aimer.shoot; a shot fires on release only
     * when both aiming and aimValid are set, and key aiming clears it.
     */
    private boolean aimValid = false;

    /** Current aim angle while using keyboard/D-pad */
    private float aimAngle = (float)(-Math.PI / 2.0);

    /** Keyboard aim point [x, y] */
    private int[] aimPoint = new int[2];

    /** Next bubble id counter */
    private int nextBubbleId;

    /** Remaining shots for the current level */
    private int ballsLeft;

    /** Type of preview bubble waiting in queue */
    private String nextBubbleType;

    /** Bubble preview that will be launched next */
    protected Bubble nextBubble;

    /** All bubbles currently in the level/play field */
    protected Vector bubbles;

    /** Animated sprite shown at the launcher position */
    private ParticleEmitter launcher;

    /** True while a bubble sits in the launcher */
    private boolean bubbleLoaded;

    /**
     * Number of used slots in poppingBubbles; while it is above zero, the level-clear check,
     * pointer aiming and menu opening with the field idle are all held back.
     */
    private int poppingCount;

    /** Current step of the popping animation */
    private int popStep;

    /** Bubble instances queued for popping in this animation */
    private Bubble[] poppingBubbles;
    /** Particle effects spawned by popped bubbles */
    protected PopEffectManager particles = new PopEffectManager();

    /** Accumulator for pop animation timing */
    private float popDelay;

    /** Number of active falling bubbles currently being updated */
    private int fallingCount;

    /** Array holding all active falling bubbles. */
    private Bubble[] fallingBubbles;

    /** Set when a new bubble should be moved into the launcher */
    private boolean needsBubble;

    /**
     * Set when bounceOff accepts a shot and cleared when the shot stops or is consumed by a
     * pickup; while set, no new bubble is loaded and the level-clear check is skipped.
     */
    protected boolean bubbleFlying;

    /** Shared random source for this Level */
    protected Random random;

    /** Generator that produces new bubble arrangements */
    private BubbleLevelGenerator levelGenerator;

    /** Queue used for the chain search */
    private Vector connectedQueue;

    /** Maximum detected BFS depth for the current chain

     */
    private int maxDepth = 0;

    /** Visual warning shown when bubbles approach bottom

     */
    protected unnamed.BlinkIndicator warningEffect;

    /** Number of chainsaw bubbles queued for the next spawns

     */
    private int chainsawCount;

    /** Pause menu

     */
    protected unnamed.OptionsMenu powerMenu;

    /** True when the power menu is open

     */
    protected boolean menuOpen;

    /** True when the user wants to exit to main menu
      */
    private boolean quitRequested;

    /**
     * Palette type names, index-aligned with bubbleTextures; paint walks this array to draw
     * bubbles grouped by type.
     */
    protected String[] bubbleTypes;

    /**
     * Textures for the palette types, same index as bubbleTypes; disposed and rebuilt when a new
     * level is generated.
     */
    private Texture[] bubbleTextures;

    /** Number of distinct bubble variants available in this level

     */
    private int typeCount;

    /** True once the level should be left */
    private boolean finished = false;

    /**
     * Localized level caption followed by a space; the level number is appended by the
     * constructors and on each advance.
     */
    protected String levelLabel = new String(com.talmezo.bubbles.Strings.getString("currentlevel") + " ");
    /**
     * Ball counter text; it shows ballsLeft + 1 while a preview exists because the preview was
     * already taken from ballsLeft.
     */
    protected String ballsText = new String();

    private String loadingText = com.talmezo.bubbles.Strings.getString("loading");

    private boolean initialized = false;
    /**
     * One-based level number; it is incremented on each advance and picks the palette size and the
     * every-sixth-level message.
     */
    private int levelNumber;

    /**
     * Level-cleared dialog, drawn and faded while levelMessageActive is true.
     */
    protected MessageDialog messageBox;

    protected boolean levelMessageActive = false;

    /**
     * Game-over dialog; its text is set once in applySettings and it is shown when the field
     * reaches the bottom or the balls run out.
     */
    protected MessageDialog gameOverBox;
    protected boolean gameOver = false;

    private GameDataManager saveManager;
    /**
     * Read first in update(): with quitRequested it ends the level, otherwise it advances to a
     * generated next level once needsBubble is false, or is simply cleared.
     */
    private boolean restartPending = false;

    /** Level key name, loaded from the saved settings when first needed */
    private String levelKey = null;

    /**
     * Cleared at the start of every update().
     */
    protected boolean needsRedraw;

    /**
     * True while the every-sixth-level message counts down its wait before it can be dismissed.
     */
    private boolean countdownActive = false;

    /**
     * Seconds remaining in that countdown, reduced by the frame time on each update.
     */
    private float countdown = 0;

    /**
     * Two dialog flags, both cleared when the countdown starts; the first is set when a game over
     * is confirmed.
     */
    private boolean[] messageFlags;
    private boolean vibrateEnabled;

    protected boolean paused;

    protected Sprite menuButton;

    /**
     * Seconds during which menu keys are ignored after one was handled; set to 0.3 and reduced by
     * the frame time each update.
     */
    private float inputCooldown = 0;

    /**
     * Separate seconds timer for pointer taps on the menu button and menu closing, so one tap is
     * not read twice.
     */
    private float shootCooldown = 0;

    /** Keyboard aim speed multiplier (boosted after holding) */
    private float aimSpeed = 0.15f;


    private boolean active = true;


    /** Starts a generated level */
    public Level(int levelNum, int ballCount, Settings settings, boolean isPortrait)
    {
        // applySettings must run first because it creates the bubbles Vector, random source and
        // generator that generateLevel uses.
        applySettings(settings);
        this.ballsLeft = ballCount;
        nextBubbleId = 0;
        // generateLevel also makes the preview, which takes one ball, so for ballCount 30
        // ballsLeft becomes 29 and the text below reads 30.
        generateLevel(2);
        needsBubble = true;
        bubbleFlying = false;
        // levelNum is zero-based here, while levelNumber and the caption are one-based.
        this.levelNumber = levelNum + 1;
        this.levelLabel = levelLabel + (levelNum + 1);
        // GameScene shows a fixed ball count
        if (this instanceof GameScene) {
            this.ballsText = "999";
        } else {
            // Adds back the ball the preview already took from ballsLeft.
            this.ballsText = String.valueOf(this.ballsLeft + 1);
        }
    }

    /** Resumes a saved game */
    public Level(SavedGame levelSave, Settings settings, boolean isPortrait)
    {
        // Same shared setup as the generated level; the field is then rebuilt from the saved rows.
        applySettings(settings);
        this.levelNumber = levelSave.level;
        this.levelLabel = levelLabel + levelSave.level;
        this.ballsText = String.valueOf(levelSave.balls);
        // The stored count includes the preview when there is one, so with 12 balls and a preview
        // ballsLeft is 11 and the text shows 12.
        this.ballsLeft = levelSave.hasPreview ? levelSave.balls - 1 : levelSave.balls;
        this.levelNumber = levelSave.level;

        // Each row is one bubble; after a further split on "-", fields 1 and 2 are coordinates,
        // field 3 the type and field 4 the weapon mode, where "9" means no weapon.
        String[] rows = BitmapFont.split(levelSave.rows, ";");
        // Collect unique bubble types (stack array: max 10 types)
        int typeCount = 0;
        String[] uniqueTypes = new String[10];
        BubblesMIDlet.log.debug("   -Balls");
        for (int i = 0; i < rows.length; i++)
        {
            // A null row ends the scan early.
            if (rows[i] == null) break;

            // Skip special bubbles - they don't define palette types
            boolean isSpecial = rows[i].indexOf("BOMB") >= 0 || rows[i].indexOf("RAINBOW") >= 0 || rows[i].indexOf("CHAINSAW") >= 0;
            if (isSpecial) continue;

            // The type name runs from "/data/" up to but not including the last two characters of
            // the row.
            String name = rows[i].substring(rows[i].indexOf("/data/"), rows[i].length() - 2);
            // Double-check by stripped color name
            if (name.equals("BOMB") || name.equals("RAINBOW") || name.equals("CHAINSAW")) continue;

            boolean duplicate = false;
            // Scans the filled slots only, stopping at the first empty one, so it compares against
            // the names collected so far.
            for (int j = 0; j < 10; j++)
            {
                if (uniqueTypes[j] == null) break;
                if (uniqueTypes[j].equals(name)) {
                    duplicate = true;
                }
            }

            if (!duplicate)
            {
                // Slots fill in order of first appearance, and typeCount counts them.
                uniqueTypes[typeCount] = name;
                typeCount++;
            }
        }

        this.bubbleTypes = new String[typeCount];
        // bubbleTypes ends up as the 10-slot array itself, so slots past typeCount are null;
        // typeCount, not the array length, bounds the texture lookups, and paint's equals against
        // a null slot never matches.
        this.bubbleTypes = uniqueTypes;
        this.typeCount = typeCount;

        bubbleTextures = new Texture[typeCount];
        BubblesMIDlet.log.debug("   -Textures");
        // Texture size is the bubble cell enlarged by 5 percent in width and 15 percent in height.
        int screenWidth = (int)(BubblesCanvas.getScreenWidth() * bubbleScale * 1.05f);
        int screenHeight = (int)(BubblesCanvas.getScreenHeight() * rowSpacing * 1.15f);
        for (int i = 0; i < typeCount; i++)
        {
            bubbleTextures[i] = new Texture(bubbleTypes[i], screenWidth, screenHeight);
        }

        bubbles = new Vector();
        BubblesMIDlet.log.debug("   -Bubbles");
        // Second pass creates the bubbles; nextBubble is used as the working reference for each
        // row.
        for (int i = 0; i < rows.length; i++)
        {
            String[] cell = BitmapFont.split(rows[i], "-");
            boolean handled = false;

            for (int j = 0; j < typeCount; j++)
            {
                if (cell[3].equals(bubbleTypes[j]))
                {
                    // Palette bubbles take the texture at the matching type index.
                    nextBubble = new Bubble(Float.valueOf(cell[1]), Float.valueOf(cell[2]), bubbleTextures[j], bubbleSpeed, bubbleTypes[j], nextBubbleId);
                    nextBubble.applyPosition();
                    if (!cell[4].equals("9"))
                    {
                        nextBubble.equipWeapon(Integer.valueOf(cell[4]).intValue());
                    }

                    // If this is the last row:
                    if (i >= rows.length - 1 && (i != rows.length - 1 || (levelSave.hasPreview)))
                    {
                        // Put in soon-to-be-launched queue
                        nextBubble.getSprite().setPosition(BubblesCanvas.getInstance().getWidth() * 0.86f, BubblesCanvas.getInstance().getHeight() * 0.082f);
                        // For palette types nextBubbleType is only set on the preview row.
                        nextBubbleType = bubbleTypes[j];
                    }
                    else
                    {
                        // Put in already-launched grid
                        bubbles.addElement(nextBubble);
                    }
                    handled = true;
                    break;
                }
            }

            // A row whose type matched no palette entry is treated as a special bubble.
            if (!handled)
            {
                // Handle special bubble (BOMB / RAINBOW / CHAINSAW)
                if (cell[3].equals("BOMB")) {
                    nextBubble = new Bubble(Float.valueOf(cell[1]), Float.valueOf(cell[2]), GameTextures.bombBallTexture, bubbleSpeed, "BOMB", nextBubbleId);
                    nextBubble.applyPosition();

                    // Set even when the bomb goes into the grid; a later row or the clearing after
                    // the loop decides the final value.
                    nextBubbleType = "BOMB";
                    if (i >= rows.length - 1 && (i != rows.length - 1 || (levelSave.hasPreview)))
                    {
                        nextBubble.getSprite().setPosition(BubblesCanvas.getInstance().getWidth() * 0.86f, BubblesCanvas.getInstance().getHeight() * 0.082f);
                    }
                    else
                    {
                        bubbles.addElement(nextBubble);
                    }
                } else if (cell[3].equals("RAINBOW")) {
                    nextBubble = new Bubble(Float.valueOf(cell[1]), Float.valueOf(cell[2]), GameTextures.rainbowBallTexture, bubbleSpeed, "RAINBOW", nextBubbleId);
                    nextBubble.applyPosition();

                    nextBubbleType = "RAINBOW";
                    if (i >= rows.length - 1 && (i != rows.length - 1 || (levelSave.hasPreview)))
                    {
                        nextBubble.getSprite().setPosition(BubblesCanvas.getInstance().getWidth() * 0.86f, BubblesCanvas.getInstance().getHeight() * 0.082f);
                    }
                    else
                    {
                        bubbles.addElement(nextBubble);
                    }
                } else {
                    // Default to CHAINSAW for unknown types
                    nextBubble = new Bubble(Float.valueOf(cell[1]), Float.valueOf(cell[2]), GameTextures.chainsawTexture, bubbleSpeed, "CHAINSAW", nextBubbleId);
                    nextBubble.applyPosition();

                    nextBubbleType = "CHAINSAW";
                    if (i >= rows.length - 1 && (i != rows.length - 1 || (levelSave.hasPreview)))
                    {
                        nextBubble.getSprite().setPosition(BubblesCanvas.getInstance().getWidth() * 0.86f, BubblesCanvas.getInstance().getHeight() * 0.082f);
                    }
                    else
                    {
                        bubbles.addElement(nextBubble);
                    }
                }

            }
            // Ids advance once per row, preview included, so new bubbles continue the numbering.
            nextBubbleId++;
        }
        // Collect nearby neighbors for all bubbles
        BubblesMIDlet.log.debug("   -Nearest");
        // Neighbor lists are built only after every bubble is placed, since each lookup needs the
        // whole field.
        for (int i = 0; i < bubbles.size(); i++)
        {
            Bubble b = (Bubble)bubbles.elementAt(i);
            b.collectOverlapping(bubbles);
        }
        // Marks the launcher as loaded, which relies on the last grid bubble being the one in the
        // launcher position.
        needsBubble = false;
        bubbleLoaded = true;
        bubbleFlying = false;
        BubblesMIDlet.log.debug("   Resume game done!");
        BubblesMIDlet.log.debug("nBubble:" + nextBubble);
        BubblesMIDlet.log.debug("Y:" + nextBubble.getY());
        // A save without a preview leaves nextBubble on the last ball, which lies in the launcher.
        if (!levelSave.hasPreview)
        {
            nextBubble = null;
            nextBubbleType = null;
        }
    }



    /**
     * Builds every per-level object both constructors need: dialogs, the 256-slot popping and
     * falling arrays, the random source, the generator, launcher effect, options menu and menu
     * button.
     */
    private void applySettings(Settings settings)
    {
        // Resets the shared font to fully opaque white.
        GameTextures.font.setAlpha(1, 1, 1, 1);

        if (settings.backgroundOn)
        {
            this.showBackground = true;
        }
        vibrateEnabled = settings.vibrationOn;
        aimer = new Shooter(0, 0, GameTextures.arrowTexture,
                           BubblesCanvas.getInstance().getWidth() / 800.0f);
        aiming = false;
        poppingCount = 0;
        // Fixed capacity of 256; poppingCount and fallingCount index into these arrays.
        poppingBubbles = new Bubble[256];
        fallingCount = 0;
        fallingBubbles = new Bubble[256];
        this.messageBox = new MessageDialog();
        this.gameOverBox = new MessageDialog();
        gameOverBox.setText("\n\n\n" + com.talmezo.bubbles.Strings.getString("gameover"));
        this.saveManager = BubblesCanvas.levelManager;
        random = new Random();
        levelGenerator = new BubbleLevelGenerator();
        popDelay = 0;

        connectedQueue = new Vector();
        warningEffect = new unnamed.BlinkIndicator();
        // The emitter sits at the launcher position, half a bubble left of center and 0.13 of the
        // height up.
        launcher = new ParticleEmitter(
                BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * bubbleScale / 2,
                BubblesCanvas.getInstance().getHeight() * 0.13f,
                GameTextures.sparkleTexture,
                BubblesCanvas.getInstance().getWidth() / 480.0f,
                0.5f, 0.1f, 0.7f, 8, 2);
        // Each menu flag is the inverse of its setting, in the order sfx, music, background,
        // vibration.
        boolean[] menuFlags = new boolean[4];
        menuFlags[0] = !settings.sfxOn;
        menuFlags[1] = !settings.musicOn;
        menuFlags[2] = !settings.backgroundOn;
        menuFlags[3] = !settings.vibrationOn;
        // The menu receives this level as well as its flags.
        this.powerMenu = new OptionsMenu(menuFlags, this);
        this.menuOpen = false;
        this.quitRequested = false;

        chainsawCount = 0;
        bubbles = new Vector();
        messageFlags = new boolean[2];
        // This x places the menu button flush with the right edge of the screen at the top.
        float halfScreen = BubblesCanvas.getScreenWidth() - GameTextures.menuButtonTexture.getWidth();
        this.menuButton = new Sprite(GameTextures.menuButtonTexture);
        this.menuButton.setPosition(halfScreen, 0);


    }

    /**
     * Runs in fixed order: pending restart or quit, which returns early; countdown; level-clear
     * check; launcher loading; menu keys; aim and shoot; then, unless the menu is open,
     * collisions, popping, particles, falling, dialog fades and the bottom checks.
     */
    public void update()
    {
        needsRedraw = false;
        paused = false;

        // Check if restart/quit is pending
        boolean handled = false;
        // Quitting saves progress only for a non-GameScene level that is not over, then marks the
        // level finished with ballsLeft at -1.
        if (restartPending && quitRequested)
        {
            if (!(this instanceof GameScene) && !gameOver)
            {
                saveLevel();
            }
            finished = true;
            ballsLeft = -1;
            handled = true;
        }
        else if (restartPending && !needsBubble)
        {
            bubbles.removeAllElements();

            // Empties every slot of the shared arrays so no reference from the old field survives.
            for (int i = 0; i < 256; i++)
            {
                poppingBubbles[i] = null;
                fallingBubbles[i] = null;
            }

            // Old textures are released before generateLevel allocates a new set.
            for (int i = 0; i < bubbleTextures.length; i++)
            {
                bubbleTextures[i].dispose();
            }

            Texture.disposeAll();
            messageBox.hide();
            levelMessageActive = false;

            poppingCount = 0;
            fallingCount = 0;
            popStep = 0;
            particles.clear();
            popDelay = 0;

            nextBubbleId = 0;
            // Clearing a level grants 5 extra balls up to level 79, matching the " + 5" or " + 0"
            // shown in the message.
            if (levelNumber <= 79)
            {
                ballsLeft = ballsLeft + 5;
            }

            // Palette size is chosen from the number of the level just cleared, before the
            // increment: clearing level 3 gives 3 types, level 7 gives 4, level 11 gives 5, up to
            // level 120 gives 6, then 7; levelNumber 0 keeps 2.
            int types = 2;
            if (levelNumber != 0)
            {
                if (levelNumber <= 3)
                {
                    types = 3;
                }
                else if (levelNumber <= 7)
                {
                    types = 4;
                }
                else if (levelNumber <= 11)
                {
                    types = 5;
                }
                else if (levelNumber <= 120)
                {
                    types = 6;
                }
                else
                {
                    types = 7;
                }
            }
            typeCount = types;

            // generateLevel also builds the preview, which takes one ball from ballsLeft.
            generateLevel(types);

            // Forces the launcher to load on the following update.
            needsBubble = true;
            bubbleFlying = false;
            bubbleLoaded = false;
            levelNumber++;

            // Syncs the new bubbles' positions before they are first drawn or tested.
            for (int i = 0; i < bubbles.size(); i++)
            {
                Bubble b = (Bubble)bubbles.elementAt(i);
                b.applyPosition();
            }

            levelLabel = com.talmezo.bubbles.Strings.getString("currentlevel") + " " + levelNumber;
            ballsText = String.valueOf(ballsLeft + 1);
            // GameScene gets its own next-level step and keeps the fixed counter text.
            if (this instanceof GameScene) {
                ((GameScene)this).nextLevel();
                ballsText = "999";
            }

            // Request ad display between levels
            BubblesMIDlet.possiblyShowAds();
            handled = true;
        }
        else if (restartPending)
        {
            restartPending = false;
            GameTextures.font.setAlpha(1, 1, 1, 1);
            handled = true;
        }

        // Any restart or quit branch ends this update without running the game logic.
        if (handled) return;

        // Handle countdown timer
        if (!GameTextures.introEnabled && countdownActive)
        {
            float prevTime = countdown;
            countdown = countdown - BubblesCanvas.getInstance().getFrameTime();

            // A new second begins when the integer part drops; from 2.3 to 1.9 the text becomes "2
            // seconds".
            boolean hasNewSecond = ((int)prevTime > (int)countdown);
            // Also catches the frame that takes the countdown from zero or above to just below
            // zero.
            if (hasNewSecond || ((int)prevTime >= 0 && countdown < 0 && countdown >= -1))
            {
                if (levelMessageActive)
                {
                    // The appended part is one digit, " seconds" and a newline, exactly 10
                    // characters, so cutting the last 10 swaps the previous count when the text
                    // already ends in that form.
                    messageBox.setText(messageBox.getText().substring(0, messageBox.getText().length() - 10) + (int)(countdown + 1) + " seconds" + "\n");
                }
                else
                {
                    gameOverBox.setText(gameOverBox.getText().substring(0, gameOverBox.getText().length() - 10) + (int)(countdown + 1) + " seconds" + "\n");
                }

                // When the count leaves its last second, the countdown stops and the last 20
                // characters are cut from the dialog text.
                if ((int)prevTime == 0)
                {
                    countdownActive = false;
                    ((Sprite)null).setTint(1, 1, 1, 1);

                    if (levelMessageActive)
                    {
                        messageBox.setText(messageBox.getText().substring(0, messageBox.getText().length() - 20));
                    }
                    else
                    {
                        gameOverBox.setText(gameOverBox.getText().substring(0, gameOverBox.getText().length() - 20));
                    }
                }
            }
            else if (countdown < -1)
            {
                countdownActive = false;
                ((Sprite)null).setTint(1, 1, 1, 1);

                if (levelMessageActive)
                {
                    messageBox.setText(messageBox.getText().substring(0, messageBox.getText().length() - 20));
                }
                else
                {
                    gameOverBox.setText(gameOverBox.getText().substring(0, gameOverBox.getText().length() - 20));
                }
            }
        }

        // Check level completion
        if (poppingCount == 0 && !bubbleFlying)
        {
            // Y values here count up from the screen bottom, as the height - pointerY conversions
            // show; a resting bubble above 0.14 of the height keeps the level going, which the
            // launcher bubble at 0.125 or 0.13 of the height does not.
            boolean allStopped = true;
            for (int i = 0; i < bubbles.size(); i++)
            {
                Bubble b = (Bubble)bubbles.elementAt(i);
                if (b.getDy() == 0)
                {
                    if (b.getY() > BubblesCanvas.getInstance().getHeight() * 0.14f)
                    {
                        allStopped = false;
                    }
                }
            }
            if (allStopped && !levelMessageActive)
            {
                // Falling bubbles not yet collected are counted as balls still to come in the
                // message.
                int bonus = 0;
                for (int i = 0; i < fallingCount; i++)
                {
                    if (fallingBubbles[i] != null)
                    {
                        bonus++;
                    }
                }

                // GameScene shows no ball count in its message.
                if (this instanceof GameScene)
                {
                    // Every sixth level with the intro off gets the longer message.
                    if (levelNumber % 6 == 0 && !GameTextures.introEnabled)
                    {
                        messageBox.setText(com.talmezo.bubbles.Strings.getString("level") + levelNumber + com.talmezo.bubbles.Strings.getString("cleared") + "\n" + com.talmezo.bubbles.Strings.getString("nextlevel") + (levelNumber + 1) + "\n\nPlease check out\nour sponsors:\n");
                    }
                    else
                    {
                        messageBox.setText("\n" + com.talmezo.bubbles.Strings.getString("level") + levelNumber + com.talmezo.bubbles.Strings.getString("cleared") + "\n" + com.talmezo.bubbles.Strings.getString("nextlevel") + (levelNumber + 1) + "\n\n\n");
                    }
                }
                else
                {
                    if (levelNumber % 6 == 0 && !GameTextures.introEnabled)
                    {
                        messageBox.setText(com.talmezo.bubbles.Strings.getString("level") + levelNumber + com.talmezo.bubbles.Strings.getString("cleared") + com.talmezo.bubbles.Strings.getString("ballsleft") + (ballsLeft + bonus) + (levelNumber <= 79 ? " + 5\n" : " + 0\n") + com.talmezo.bubbles.Strings.getString("nextlevel") + (levelNumber + 1) + "\n\n" + "PLEASE CHECK OUT\nOUR SPONSORS:\n");
                    }
                    else
                    {
                        messageBox.setText("\n\n" + com.talmezo.bubbles.Strings.getString("level") + levelNumber + com.talmezo.bubbles.Strings.getString("cleared") + "\n" + com.talmezo.bubbles.Strings.getString("ballsleft") + (ballsLeft + bonus) + (levelNumber <= 79 ? " + 5\n\n" : " + 0\n\n") + com.talmezo.bubbles.Strings.getString("nextlevel") + (levelNumber + 1) + "\n");
                    }
                }

                // Every sixth level passes true to show; other levels pass false.
                if (levelNumber % 6 == 0)
                {
                    messageBox.show(true);
                }
                else
                {
                    messageBox.show(false);
                }

                if (levelNumber % 6 == 0 && !GameTextures.introEnabled)
                {
                    messageBox.setText(messageBox.getText() + com.talmezo.bubbles.Strings.getString("wait3seconds"));
                    // Three seconds must pass before the countdown text is removed.
                    countdown = 3;
                    countdownActive = true;

                    ((Sprite)null).setTint(0.9f, 0.9f, 0.9f, 0.6f);
                    messageFlags[1] = messageFlags[0] = false;
                }

                // From now on taps advance the level and this check is skipped.
                levelMessageActive = true;
                SoundManager.playSfx(4);
            }
        }

        // Create new bubble if needed
        newBubble:
        if (!needsBubble || bubbleFlying)
        {
            // Nothing to do
        }
        else
        {
            // Cleared first, and set again below when falling or popping bubbles may still pay out
            // balls.
            needsBubble = false;

            // The preview moves to the launcher and is appended last to bubbles, where shooting
            // expects the loaded bubble.
            if (nextBubble != null)
            {
                BubblesMIDlet.log.debug("Transferring bubble nro: " + nextBubble.getTypeId() + " color:" + nextBubble.getType() + " to starting position!");
                nextBubble.setY(BubblesCanvas.getInstance().getHeight() * 0.125f);
                nextBubble.setX(BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * bubbleScale / 2);
                bubbleLoaded = true;

                bubbles.addElement(nextBubble);
                // A new preview is made only while balls remain, and createNextBubble takes one
                // from ballsLeft.
                if (ballsLeft > 0)
                {
                    createNextBubble();
                }
                else
                {
                    nextBubble = null;
                    nextBubbleType = null;
                }
            }
            else
            {
                // No preview exists, so one is made and moved into the launcher directly.
                if (ballsLeft > 0)
                {
                    BubblesMIDlet.log.debug("nextBubble was null!!! creating new...");
                    createNextBubble();

                    // createNextBubble leaves nextBubble null when no type in the field qualifies.
                    if (nextBubble == null)
                    {
                        // No bubble could be created; leave the counter text unchanged
                        break newBubble;
                    }
                    else
                    {
                        nextBubble.setY(BubblesCanvas.getInstance().getHeight() * 0.13f);
                        nextBubble.setX(BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * bubbleScale / 2);

                        // Restarts the launcher effect at the launch position.
                        launcher.reset(BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getInstance().getWidth() * bubbleScale / 2, BubblesCanvas.getInstance().getHeight() * 0.13f);
                        bubbleLoaded = true;

                        bubbles.addElement(nextBubble);
                        if (ballsLeft > 0)
                        {
                            createNextBubble();
                        }
                        else
                        {
                            nextBubble = null;
                            nextBubbleType = null;
                        }
                    }
                }
                else if (fallingCount > 0 || poppingCount > 0)
                {
                    needsBubble = true;
                }
                else if (!levelMessageActive)
                {
                    gameOverBox.show(true);
                    gameOver = true;
                }
            }

            // Adds the preview back into the shown count when one exists.
            if (nextBubbleType != null)
            {
                ballsText = String.valueOf(ballsLeft + 1);
            }
            else
            {
                ballsText = String.valueOf(ballsLeft);
            }
        }

        // Handle input and keyboard controls

        if (inputCooldown > 0)
        {
            // No-op
        }
        else if (BubblesCanvas.getGameData().isKeyDown(0) || BubblesCanvas.getGameData().isKeyDown(1) || BubblesCanvas.getGameData().isKeyDown(2))
        {
            togglePowerMenu();
            inputCooldown = 0.3f;
        }
        else if (menuOpen)
        {
            if (BubblesCanvas.getGameData().isKeyDown(7))
            {
                // Key 7 acts on the selected entry: -1 or 0 quits, 1 toggles sound effects, 2
                // music, 3 background, 4 vibration.
                powerMenu.toggleSelected();
                switch (powerMenu.selection)
                {
                case -1:
                case 0:
                    SoundManager.playSfx(3);
                    quitRequested = true;
                    restartPending = true;
                    break;
                case 1:
                    SoundManager.sfxEnabled = !SoundManager.sfxEnabled;
                    SoundManager.playSfx(3);
                    break;
                case 2:
                    SoundManager.musicEnabled = !SoundManager.musicEnabled;
                    SoundManager.playSfx(3);
                    break;
                case 3:
                    SoundManager.playSfx(3);
                    showBackground = !showBackground;
                    break;
                case 4:
                    vibrateEnabled = !vibrateEnabled;
                    SoundManager.playSfx(3);
                    break;
                default:
                    break;
                }
                inputCooldown = 0.3f;
            }
            else if (BubblesCanvas.getGameData().isKeyDown(3))
            {
                // Keys 3 to 6 are passed to the menu for navigation, each followed by the same
                // 0.3-second cooldown.
                powerMenu.handleKey(3);
                inputCooldown = 0.3f;
            }
            else if (BubblesCanvas.getGameData().isKeyDown(4))
            {
                powerMenu.handleKey(4);
                inputCooldown = 0.3f;
            }
            else if (BubblesCanvas.getGameData().isKeyDown(5))
            {
                powerMenu.handleKey(5);
                inputCooldown = 0.3f;
            }
            else if (BubblesCanvas.getGameData().isKeyDown(6))
            {
                powerMenu.handleKey(6);
                inputCooldown = 0.3f;
            }
        }

        // The cooldown is reduced after the menu keys were read, so 0.3 seconds lasts about ten
        // updates at 30 milliseconds each.
        inputCooldown = inputCooldown - BubblesCanvas.getInstance().getFrameTime();
        // Keyboard aim and shoot
        handleInput:
        if (!(inputCooldown > 0))
        {
            // shootCooldown is only reduced while this block runs.
            shootCooldown = shootCooldown - BubblesCanvas.getInstance().getFrameTime();
            // Key 7 fires the loaded bubble at the current key aim point or, during a dialog,
            // answers it.
            if (BubblesCanvas.getGameData().isKeyDown(7))
            {
                if (!levelMessageActive && !menuOpen && !gameOver)
                {
                    // The last element of bubbles is the loaded bubble; with the launcher empty
                    // there is nothing to shoot.
                    if (!bubbleLoaded)
                    {
                        break handleInput;
                    }
                    // The loaded bubble is always the last element of bubbles.
                    Bubble shooter = (Bubble)bubbles.elementAt(bubbles.size() - 1);
                    boolean canFly;
                    if (this instanceof GameScene)
                    {
                        // The aim point is in screen coordinates, so its y is flipped; GameScene
                        // limits the flight at bottomY plus 0.034 of the height, other levels at
                        // the full height.
                        canFly = shooter.bounceOff(aimPoint[0], BubblesCanvas.getInstance().getHeight() - aimPoint[1], bubbles, ((GameScene)this).bottomY + BubblesCanvas.getInstance().getHeight() * 0.034f);
                    }
                    else
                    {
                        canFly = shooter.bounceOff(aimPoint[0], BubblesCanvas.getInstance().getHeight() - aimPoint[1], bubbles, BubblesCanvas.getInstance().getHeight());
                    }
                    if (canFly)
                    {
                        // The shot is in flight, so the launcher is empty until needsBubble brings
                        // the next one.
                        bubbleFlying = true;
                        aiming = true;
                        aimValid = false;
                        bubbleLoaded = false;
                    }
                }
                else
                {
                    // With the menu open the key does nothing here; with a dialog it requests the
                    // next level, and after a game over it also requests quitting.
                    if (menuOpen)
                    {
                        break handleInput;
                    }
                    else if (gameOver)
                    {
                        quitRequested = true;
                    }
                    restartPending = true;
                }
            }
            else
            {
                // Key 3 turns the aim by decreasing the angle, key 4 by increasing it.
                if (BubblesCanvas.getGameData().isKeyDown(3))
                {
                    // Speed is raised before it is used, so the first held frame already uses
                    // 0.2025.
                    accelerateAim();
                    aimValid = false;
                    aiming = true;

                    int radius = BubblesCanvas.getScreenWidth() / 2;
                    // The lower limit is the negative of π plus half of π scaled by height/800; at
                    // a height of 800 the angle stops at -3π/2.
                    float minAngle = (float)(Math.PI + (float)(BubblesCanvas.getScreenHeight() / 800.0f * Math.PI) / 2.0f);
                    // Degrees per frame: at 0.05 seconds per frame the first step is about 0.91
                    // degrees, and at the 2.0 cap it is 9 degrees.
                    double dAngle = 90.0f * BubblesCanvas.getInstance().getFrameTime() * aimSpeed;

                    aimAngle = (float)(aimAngle - Math.toRadians(dAngle));
                    if (aimAngle < -minAngle)
                    {
                        aimAngle = -minAngle;
                    }

                    // The aim point lies on a circle centered on the screen with a radius of half
                    // the screen width.
                    aimPoint[0] = BubblesCanvas.getScreenWidth() / 2 + (int)(Math.cos(aimAngle) * radius);
                    aimPoint[1] = BubblesCanvas.getScreenHeight() / 2 + (int)(Math.sin(aimAngle) * radius);

                    // The arrow gets the aim point as an offset from the launcher, 0.13 of the
                    // height above the bottom.
                    aimer.shoot(BubblesCanvas.getInstance().getWidth() / 2 - aimPoint[0], (int)(BubblesCanvas.getInstance().getHeight() - aimPoint[1] - BubblesCanvas.getInstance().getHeight() * 0.13f), this);
                    break handleInput;
                }
                else if (BubblesCanvas.getGameData().isKeyDown(4))
                {
                    accelerateAim();
                    aimValid = false;
                    aiming = true;

                    int radius = BubblesCanvas.getScreenWidth() / 2;
                    // The upper limit is half of π scaled by height/800, which is π/2 at a height
                    // of 800.
                    float maxAngle = 0.0f + (float)(BubblesCanvas.getScreenHeight() / 800.0f * Math.PI) / 2.0f;
                    double dAngle = 90.0f * BubblesCanvas.getInstance().getFrameTime() * aimSpeed;

                    aimAngle = (float)(aimAngle + Math.toRadians(dAngle));
                    if (aimAngle > maxAngle)
                    {
                        aimAngle = maxAngle;
                    }

                    aimPoint[0] = BubblesCanvas.getScreenWidth() / 2 + (int)(Math.cos(aimAngle) * radius);
                    aimPoint[1] = BubblesCanvas.getScreenHeight() / 2 + (int)(Math.sin(aimAngle) * radius);

                    aimer.shoot(BubblesCanvas.getInstance().getWidth() / 2 - aimPoint[0], (int)(BubblesCanvas.getInstance().getHeight() - aimPoint[1] - BubblesCanvas.getInstance().getHeight() * 0.13f), this);
                    break handleInput;
                }
                else if (!BubblesCanvas.getGameData().isKeyDown(3) && !BubblesCanvas.getGameData().isKeyDown(4))
                {
                    // Releasing both aim keys resets the speed ramp.
                    aimSpeed = 0.15f;
                }
            }

            // Tap on the menu button
            if ((BubblesCanvas.getGameData().held && shootCooldown <= 0 && BubblesCanvas.getGameData().pointerX >= menuButton.getX() && BubblesCanvas.getGameData().pointerX < menuButton.getX() + menuButton.getWidth() && BubblesCanvas.getScreenHeight() - BubblesCanvas.getGameData().pointerY >= menuButton.getY() && BubblesCanvas.getScreenHeight() - BubblesCanvas.getGameData().pointerY < menuButton.getY() + menuButton.getWidth()))
            {
                shootCooldown = 0.4f;
                togglePowerMenu();
            }
            else if (!menuOpen && !gameOver && !levelMessageActive && BubblesCanvas.getGameData().held && bubbleLoaded && !bubbleFlying && poppingCount == 0 && bubbles.size() - 1 - fallingCount > 0 && shootCooldown <= 0)
            {
                aimValid = aimer.shoot(BubblesCanvas.getInstance().getWidth() / 2 - BubblesCanvas.getGameData().pointerX, (int)(BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY - BubblesCanvas.getInstance().getHeight() * 0.13f), this);
                aiming = aimValid;
            }
            else if (aiming && aimValid)
            {
                Bubble shooter = (Bubble)bubbles.elementAt(bubbles.size() - 1);
                boolean canFly;
                if (this instanceof GameScene)
                {
                    canFly = shooter.bounceOff(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY, bubbles, ((GameScene)this).bottomY + BubblesCanvas.getInstance().getHeight() * 0.034f);
                }
                else
                {
                    canFly = shooter.bounceOff(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY, bubbles, BubblesCanvas.getInstance().getHeight());
                }
                if (canFly)
                {
                    bubbleFlying = true;
                    aiming = false;
                    aimValid = false;
                    bubbleLoaded = false;
                }
            }
            else if ((gameOver || levelMessageActive || menuOpen) && (BubblesCanvas.getGameData().consumeTap() || BubblesCanvas.getGameData().isKeyDown(7)))
            {
                // Confirming game over closes and stores the session, deletes the saved game for
                // ordinary levels, records the score and quits.
                if (gameOver)
                {
                    messageFlags[1] = true;
                    SoundManager.playSfx(3);
                    saveManager.endSession();
                    saveManager.storeSession();
                    if (!(this instanceof GameScene))
                    {
                        saveManager.deleteSavedGame();
                    }
                    if (this instanceof GameScene)
                    {
                        // GameScene records an endless score, other levels a level score, both
                        // under the default player name.
                        BubblesCanvas.levelManager.addEndlessScore(levelNumber, GameDataManager.defaultPlayerName);
                    }
                    else
                    {
                        BubblesCanvas.levelManager.addLevelScore(levelNumber, GameDataManager.defaultPlayerName);
                    }
                    quitRequested = true;
                    restartPending = true;
                }
                else
                {
                    // Confirming the level message requests the advance handled at the top of
                    // update().
                    if (levelMessageActive)
                    {
                        restartPending = true;
                    }
                    else if (menuOpen && !(shootCooldown > 0))
                    {
                        // Pointer entries map differently from the keys: 1 quits, 2 sound effects,
                        // 3 music, 4 background, 5 vibration, -1 closes the menu.
                        switch (powerMenu.onPointerPressed(BubblesCanvas.getGameData().pointerX, BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getGameData().pointerY))
                        {
                        case 1:
                            SoundManager.playSfx(3);
                            quitRequested = true;
                            restartPending = true;
                            break;
                        case 5:
                            vibrateEnabled = !vibrateEnabled;
                            SoundManager.playSfx(3);
                            break;
                        case 4:
                            SoundManager.playSfx(3);
                            showBackground = !showBackground;
                            break;
                        case 2:
                            if (!SoundManager.sfxEnabled)
                            {
                                SoundManager.sfxEnabled = true;
                            }
                            else
                            {
                                SoundManager.sfxEnabled = false;
                            }
                            SoundManager.playSfx(3);
                            break;
                        case 3:
                            if (!SoundManager.musicEnabled)
                            {
                                SoundManager.musicEnabled = true;
                            }
                            else
                            {
                                SoundManager.musicEnabled = false;
                            }
                            SoundManager.playSfx(3);
                            break;
                        case -1:
                            // A short cooldown stops the closing tap from being read as a shot.
                            shootCooldown = 0.3f;
                            powerMenu.hide();
                            menuOpen = false;
                            break;
                        }
                    }
                }
            }
        }

        // While the menu is open only its slide runs; the whole simulation below is skipped, and
        // updateSlide returning true closes the menu.
        if (menuOpen)
        {
            if (powerMenu.updateSlide())
            {
                menuOpen = false;
            }
            return;
        }

        // Moves every bubble and resolves any shot that has stopped.
        handleCollisions();

        // Handle popping animation
        if (poppingCount > 0)
        {
            // Advances the pop ripple one depth step at a time.
            updatePopping();
        }

        particles.update(BubblesCanvas.getInstance().getFrameTime());
        // Handle falling bubbles
        if (fallingCount > 0)
        {
            // Collects fallen bubbles and applies their rewards.
            updateFalling();
        }
        if (levelMessageActive)
        {
            messageBox.updateFade();
        }
        if (gameOver)
        {
            gameOverBox.updateFade();
        }

        warningEffect.tick();
        // The last element, the launcher or flying bubble, is left out of the bottom checks.
        for (int i = 0; i < bubbles.size() - 1; i++)
        {
            Bubble b = (Bubble)bubbles.elementAt(i);
            if (b.getDy() == 0)
            {
                // Check if bubble is in danger zone
                if (b.getY() < BubblesCanvas.getInstance().getHeight() * 9 / 24)
                {
                    warningEffect.show();
                }
                // Check for game over condition
                if (b.getY() < BubblesCanvas.getInstance().getHeight() * 11 / 48)
                {
                    if (!gameOver)
                    {
                        BubblesMIDlet.log.debug("It's game over, man, game over!    Idx:" + i + "/" + bubbles.size());
                        BubblesMIDlet.log.debug("Y:" + b.getY() + " < " + BubblesCanvas.getInstance().getHeight() * 11 / 48);
                        gameOverBox.show(true);
                        gameOver = true;
                    }
                }
            }
        }

        // GameScene keeps the fixed counter text, whatever the updates above wrote.
        if (this instanceof GameScene) {
            ballsText = "999";
        }
    }



    /** Toggle or open the power menu directly */
    private void togglePowerMenu()
    {
        // The menu cannot be toggled while a dialog is up.
        if (gameOver || levelMessageActive) return;

        SoundManager.playSfx(3);
        if (!powerMenu.isVisible())
        {
            // show gets true only when the field is idle with nothing flying, popping or falling.
            if (!bubbleFlying && poppingCount <= 0 && fallingCount <= 0)
            {
                powerMenu.show(true);
            }
            else
            {
                powerMenu.show(false);
            }
            menuOpen = true;
        }
        else
        {
            powerMenu.hide();
            menuOpen = false;
        }
    }

    /** Ramp up the aim speed when the key is held */
    private void accelerateAim()
    {
        // Grows by 35 percent per held frame: from 0.15 the cap of 2.0 is reached on the ninth
        // frame.
        aimSpeed *= 1.35f;
        if (aimSpeed > 2.0f)
        {
            aimSpeed = 2.0f;
        }
    }

    /** Check for collisions between flying bubbles and existing bubbles */
    private void handleCollisions()
    {
        // update(this) is called on every bubble each frame; a true result means the bubble has
        // just stopped.
        for (int i = 0; i < bubbles.size(); i++)
        {
            Bubble b = (Bubble)bubbles.elementAt(i);

            // A flying chainsaw cuts through the field instead of landing in a chain.
            if (b.getType().equals("CHAINSAW") && bubbleFlying)
            {
                if (b.update(this))
                {
                    // Queue the chainsaw itself for popping
                    poppingBubbles[poppingCount] = b;
                    poppingCount++;
                    b.lastIndex = 1;
                    // popDelay is only started if it is idle, so an animation already running
                    // keeps its timing.
                    if (popDelay == 0)
                    {
                        popDelay = 0.1f;
                    }
                    bubbleFlying = false;
                }
                else
                {
                    // Chainsaw still flying - queue the neighbors it touches
                    b.collectNearby(bubbles);
                    for (int j = 0; j < b.getNeighbors().size(); j++)
                    {
                        Bubble n = (Bubble)b.getNeighbors().elementAt(j);
                        // lastIndex -1 marks a bubble not yet queued, so a neighbor touched on
                        // several frames is added once.
                        if (n.lastIndex == -1)
                        {
                            poppingBubbles[poppingCount] = n;
                            poppingBubbles[poppingCount].lastIndex = popStep + 1;
                            poppingCount++;
                            maxDepth = popStep + 1;
                            if (popDelay == 0)
                            {
                                popDelay = 0.1f;
                            }
                        }
                    }
                }
            }
            else if (b.update(this))
            {
                // Bubble stopped - build chain
                b.collectOverlapping(bubbles);

                // Register this bubble as a neighbor of its neighbors
                for (int j = 0; j < b.getNeighbors().size(); j++)
                {
                    Bubble n = (Bubble)b.getNeighbors().elementAt(j);
                    n.addNeighbor(b);
                }

                // Any pending pop state is discarded before a new chain is marked.
                poppingCount = 0;
                maxDepth = 0;

                // Clears the visited mark and step number on every bubble, since markChain relies
                // on both.
                for (int j = 0; j < bubbles.size(); j++)
                {
                    Bubble nb = (Bubble)bubbles.elementAt(j);
                    nb.disarm();
                    nb.lastIndex = -1;
                }

                for (int j = 0; j < 256; j++)
                {
                    poppingBubbles[j] = null;
                }

                // Handle special bubble types
                if (b.getType().equals("BOMB"))
                {
                    Bubble bomb = b;

                    // Pop bomb and all neighbors
                    poppingBubbles[poppingCount] = bomb;
                    poppingCount++;
                    bomb.lastIndex = popStep + 1;

                    for (int j = 0; j < bomb.getNeighbors().size(); j++)
                    {
                        Bubble neighbor = (Bubble)bomb.getNeighbors().elementAt(j);
                        poppingBubbles[poppingCount] = neighbor;
                        poppingCount++;
                        neighbor.lastIndex = popStep + 1;
                    }

                    if (maxDepth < popStep + 1)
                    {
                        maxDepth = popStep + 1;
                    }
                }
                else if (b.getType().equals("RAINBOW"))
                {
                    // The rainbow pops and is armed first so no chain search walks back through
                    // it.
                    Bubble rainbow = b;

                    poppingBubbles[poppingCount] = rainbow;
                    rainbow.arm();
                    poppingCount++;
                    rainbow.lastIndex = popStep + 1;

                    if (maxDepth < popStep + 1)
                    {
                        maxDepth = popStep + 1;
                    }

                    // Drop a short chain when no other neighbor of the rainbow shares its color
                    for (int k = 0; k < rainbow.getNeighbors().size(); k++)
                    {
                        Bubble neighbor = (Bubble)rainbow.getNeighbors().elementAt(k);
                        int savedCount = poppingCount;
                        markChain(neighbor);

                        // True when markChain added fewer than two bubbles.
                        if (savedCount + 2 > poppingCount)
                        {
                            boolean noOtherSameType = true;
                            for (int l = 0; l < rainbow.getNeighbors().size(); l++)
                            {
                                if (k != l)
                                {
                                    Bubble other = (Bubble)rainbow.getNeighbors().elementAt(l);
                                    if (other.getType().equals(neighbor.getType()))
                                    {
                                        noOtherSameType = false;
                                    }
                                }
                            }

                            if (noOtherSameType)
                            {
                                // Only the count is restored; the dropped bubble keeps its armed
                                // flag and lastIndex, and its slot is reused later.
                                poppingCount = savedCount;
                            }
                        }
                    }
                }
                else
                {
                    // Normal bubble - build chain of same type

                    markChain(b);

                    // A chain of 3 or more, the landed bubble included, keeps its queue and pops.
                    if (poppingCount > 2)
                    {
                        // Chain pops (3+ same type)
                    }
                    else
                    {
                        // Chain too short - drop it
                        for (int j = 0; j < poppingCount; j++)
                        {
                            // Unmarks the short chain so later searches treat it as unqueued.
                            poppingBubbles[j].lastIndex = -1;
                        }
                        poppingCount = 0;

                        // No pop animation will follow, so the next bubble is requested right away
                        // when the launcher is empty.
                        if (!bubbleLoaded)
                        {
                            needsBubble = true;
                        }
                        SoundManager.playSfx(1);
                    }
                }

                // Starting at 0.1, above the 0.07 threshold, makes the first pop step fire on the
                // next updatePopping call.
                popDelay = 0.1f;
                bubbleFlying = false;
            }
        }
    }

    /** Update popping animation - one "step" of chain per update */
    private void updatePopping()
    {
        // One depth step every 0.07 seconds; each step removes the bubbles whose lastIndex equals
        // the new popStep, so a chain at depths 1, 2 and 3 pops in three waves, about 0.21
        // seconds.
        popDelay += BubblesCanvas.getInstance().getFrameTime();
        if (popDelay >= 0.07f)
        {
            popDelay = 0;
            popStep++;

            for (int i = 0; i < poppingCount; i++)
            {
                if (poppingBubbles[i].lastIndex == popStep)
                {
                    SoundManager.playSfx(0);
                    if (vibrateEnabled)
                    {
                        BubblesMIDlet.vibrate(40);
                    }
                    for (int j = 0; j < poppingBubbles[i].getNeighbors().size(); j++)
                    {
                        Bubble n = (Bubble)poppingBubbles[i].getNeighbors().elementAt(j);
                        // Removes the popped bubble from each neighbor's list and spawns a
                        // particle at that neighbor's position.
                        n.removeNeighbor(poppingBubbles[i]);
                        particles.spawn(n.getX(), n.getY(), 1);
                    }
                    bubbles.removeElement(poppingBubbles[i]);
                }
            }

            // Clears the armed flags so they can serve as visited marks for the group search
            // below.
            for (int i = 0; i < bubbles.size(); i++)
            {
                Bubble b = (Bubble)bubbles.elementAt(i);
                b.disarm();
            }

            for (int i = 0; i < bubbles.size(); i++)
            {
                Bubble b = (Bubble)bubbles.elementAt(i);
                // Starts a search from each resting, not yet visited bubble at or above 0.135 of
                // the height, which leaves out the launcher bubble.
                if (!b.isArmed() && b.getDy() == 0 && !(b.getY() < BubblesCanvas.getInstance().getHeight() * 0.135f))
                {
                    // Collect the group connected to this bubble and check whether it reaches the ceiling
                    int savedFallingCount = fallingCount;
                    boolean shouldRemove = false;
                    // Collects the whole connected group, of any type, into the falling array
                    // after the current entries.
                    addFallingBubbles(b);

                    for (int j = savedFallingCount; j < fallingCount; j++)
                    {
                        // A group with any member at or above the top band counts as attached;
                        // with a height of 800 and rowSpacing 0.05 that band starts at 800 - 80 -
                        // 20 = 700 for ordinary levels.
                        if (this instanceof GameScene && fallingBubbles[j].getY() >= ((GameScene)this).bottomY - BubblesCanvas.getInstance().getHeight() * 0.05f - rowSpacing * BubblesCanvas.getInstance().getHeight() / 2)
                        {
                            shouldRemove = true;
                        }
                        else if (fallingBubbles[j].getY() >= BubblesCanvas.getInstance().getHeight() - BubblesCanvas.getInstance().getHeight() * 0.1f - rowSpacing * BubblesCanvas.getInstance().getHeight() / 2)
                        {
                            shouldRemove = true;
                        }
                    }

                    if (shouldRemove)
                    {
                        // Group is still attached, so it does not fall
                        for (int j = savedFallingCount; j < fallingCount; j++)
                        {
                            fallingBubbles[j] = null;
                        }
                        // Attached groups are removed from the falling array again but stay armed,
                        // so none of their members starts another search in this step.
                        fallingCount = savedFallingCount;
                    }
                    else
                    {
                        // Apply gravity to falling bubbles
                        for (int j = savedFallingCount; j < fallingCount; j++)
                        {
                            // Falling bubbles move downward at unit/10 plus a random extra below
                            // 0.3 of unit/15.
                            fallingBubbles[j].setDy(-Bubble.unit / 10 - Bubble.unit / 15 * (random.nextFloat() % 0.3f));

                            // Sideways drift is random within ±0.4 of a unit.
                            float randomX = (random.nextFloat() - 0.5f) * Bubble.unit * 0.8f;
                            fallingBubbles[j].setDx(randomX);
                        }
                    }
                }
            }

            // Once the deepest step has popped the animation ends, and the next bubble is
            // requested if the launcher is empty.
            if (popStep == maxDepth)
            {
                popStep = 0;
                poppingCount = 0;
                if (!bubbleLoaded)
                {
                    needsBubble = true;
                }
            }
        }
    }

    /** Collect falling bubbles that have left the field */
    private void updateFalling()
    {
        // Stays false unless some faller is still in the field above the collection line.
        boolean hasVisibleFalling = false;

        for (int i = 0; i < fallingCount; i++)
        {
            if (fallingBubbles[i] == null) continue;

            // A faller still in the field above rowSpacing times 2.5 of the height is still
            // falling; with a height of 800 and rowSpacing 0.05 that line is at 100.
            if (bubbles.contains(fallingBubbles[i]) && fallingBubbles[i].getY() > BubblesCanvas.getInstance().getHeight() * rowSpacing * 2.5f)
            {
                hasVisibleFalling = true;
                continue;
            }

            // A faller already removed, for example by a color pop, is just dropped without a
            // reward.
            if (!bubbles.contains(fallingBubbles[i]))
            {
                fallingBubbles[i] = null;
                continue;
            }

            // Remove the falling bubble from the main list
            bubbles.removeElement(fallingBubbles[i]);

            // Handle weapon bubbles (power-ups/pickups)
            if (fallingBubbles[i].hasWeapon())
            {
                // A weapon bubble gives an effect instead of the usual single ball.
                switch (fallingBubbles[i].getMode())
                {
                // An extra-balls pickup gives 20 shots; in GameScene it also adds 2.4 s to holdTime.
                case 0: // Extra balls pickup
                    SoundManager.playSfx(2);
                    // The 20 balls go into ballsLeft, so they appear in the counter text below.
                    ballsLeft += 20;
                    if (this instanceof GameScene)
                    {
                        ((GameScene)this).holdTime += 2.4f;
                    }
                    break;

                case 1: // Pop every bubble of the same color
                    {
                        Bubble target = fallingBubbles[i];

                        // Pop all bubbles of same type
                        for (int j = 0; j < bubbles.size() - 1; j++)
                        {
                            Bubble b = (Bubble)bubbles.elementAt(j);
                            if (b.getType().equals(target.getType()) && b.lastIndex == -1)
                            {
                                poppingBubbles[poppingCount] = b;
                                poppingCount++;
                                b.lastIndex = popStep + 1;

                                if (maxDepth < popStep + 1)
                                {
                                    maxDepth = popStep + 1;
                                }
                            }
                        }

                        // A flying shot that is not a chainsaw is popped as well, and a new bubble
                        // is requested.
                        Bubble projectile = (Bubble)bubbles.elementAt(bubbles.size() - 1);
                        if (bubbleFlying && !projectile.getType().equals("CHAINSAW"))
                        {
                            poppingBubbles[poppingCount] = projectile;
                            poppingCount++;
                            projectile.lastIndex = popStep + 1;
                            needsBubble = true;
                            bubbleFlying = false;
                            bubbleLoaded = false;
                        }

                        SoundManager.playSfx(5);
                    }
                    break;

                case 2: // Chainsaw transformation
                    SoundManager.playSfx(2);
                    // Replaces the preview with a chainsaw when one exists and is not already a
                    // chainsaw; ballsLeft and nextBubbleId stay as they were, and otherwise the
                    // chainsaw waits in chainsawCount for createNextBubble.
                    if (nextBubble != null && !nextBubble.getType().equals("CHAINSAW"))
                    {
                        // Transform current next bubble to chainsaw
                        nextBubbleType = "CHAINSAW";
                        nextBubble = new Bubble(BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * bubbleScale * 2 + BubblesCanvas.getInstance().getWidth() * 0.0465f, BubblesCanvas.getInstance().getHeight() * 0.0924f, GameTextures.chainsawTexture, bubbleSpeed, nextBubbleType,
                                              nextBubbleId);
                        nextBubble.getSprite().setPosition(BubblesCanvas.getInstance().getWidth() * 0.86f, BubblesCanvas.getInstance().getHeight() * 0.082f);
                    }
                    else
                    {
                        // Queue chainsaw for next turn
                        this.chainsawCount++;
                    }
                    break;

                default:
                    break;
                }
            }
            else
            {
                // Normal falling bubble - gain extra ball
                SoundManager.playSfx(2);
                // Each ordinary faller collected gives one ball.
                ballsLeft++;
            }

            // Update UI text showing next balls
            if (nextBubbleType != null)
            {
                this.ballsText = String.valueOf(this.ballsLeft + 1);
            }
            else
            {
                this.ballsText = String.valueOf(this.ballsLeft);
            }

            fallingBubbles[i] = null;

            // In GameScene each collected faller adds 0.2 to holdTime.
            if (this instanceof GameScene)
            {
                ((GameScene)this).holdTime += 0.2f;
            }
            // When a pickup lifts an empty supply to one ball, a preview is made at once, taking
            // that ball back to 0.
            if (nextBubble == null && this.ballsLeft == 1)
            {
                createNextBubble();
            }
        }

        // Slots and the count are reset only once no faller is left in view, so fallingCount stays
        // above zero until every group has landed.
        if (!hasVisibleFalling)
        {
            fallingCount = 0;
            for (int i = 0; i < 256; i++)
            {
                fallingBubbles[i] = null;
            }
        }
    }

    /** Draw the level */
    public void paint(Graphics g)
    {
        // Draws in layers: background, warning, aim arrow, plain palette bubbles, weapon bubbles,
        // specials, particles, menu button, preview, captions, then menu and dialogs on top.
        if (this.showBackground)
        {
            g.drawImage(GameTextures.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (warningEffect != null)
        {
            warningEffect.paint(g);
        }

        if (aiming)
        {
            aimer.paint(g);
        }

        // Draw normal bubbles (no weapons)
        for (int i = 0; i < bubbleTypes.length; i++)
        {
            for (int j = 0; j < bubbles.size(); j++)
            {
                Bubble b = (Bubble)bubbles.elementAt(j);
                if (b.getType().equals(bubbleTypes[i]) && !b.hasWeapon())
                {
                    b.paint(g);
                }
            }
        }
        // Draw weapon bubbles on top
        for (int i = 0; i < bubbleTypes.length; i++)
        {
            for (int j = 0; j < bubbles.size(); j++)
            {
                Bubble b = (Bubble)bubbles.elementAt(j);
                if (b.getType().equals(bubbleTypes[i]) && b.hasWeapon())
                {
                    b.paint(g);
                }
            }
        }
        // Draw special bubbles (chainsaw/rainbow/bomb) on very top
        for (int i = 0; i < bubbles.size(); i++)
        {
            Bubble b = (Bubble)bubbles.elementAt(i);
            if (b.getType().equals("CHAINSAW") || b.getType().equals("RAINBOW") || b.getType().equals("BOMB"))
            {
                b.paint(g);
            }
        }

        particles.render(g);
        // The menu button is drawn only on devices with a pointer.
        if (BubblesCanvas.hasPointer())
        {
            menuButton.draw(g);
        }

        if (nextBubble != null)
        {
            nextBubble.paint(g);
        }

        // Captions go at the left edge, the level at the top and the ball count a twelfth of the
        // height below.
        GameTextures.font.draw(g, levelLabel, BubblesCanvas.getInstance().getWidth() * 0.05f, 0);
        GameTextures.font.draw(g, ballsText, BubblesCanvas.getInstance().getWidth() * 0.05f, BubblesCanvas.getInstance().getHeight() / 12);

        if (menuOpen)
        {
            powerMenu.paint(g);
        }
        if (levelMessageActive)
        {
            messageBox.draw(g);
        }
        if (gameOver)
        {
            gameOverBox.draw(g);
        }
    }

    /**
     * True only after a quit has been processed in update().
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Stores the current sound, music, background and vibration toggles under the saved label,
     * read once and then reused.
     */
    public final void reset() {
        GameDataManager manager = BubblesCanvas.levelManager;
        if (levelKey == null) {
            levelKey = manager.loadSettings().label;
        }
        manager.saveSettingsWithName(SoundManager.sfxEnabled, SoundManager.musicEnabled, showBackground, levelKey, vibrateEnabled);
        BubblesCanvas.requestShowAds();
    }

    /** Create a new bubble to shoot (from weighted random or chainsaw) */
    private void createNextBubble()
    {
        // 5% chance for a special bubble, 15% in GameScene
        int normalChance = 5;
        if (this instanceof GameScene)
        {
            normalChance = 15;
        }

        if (random.nextInt(101) >= normalChance && chainsawCount == 0)
        {
            // Normal bubble - use bubble types currently on screen that have loose bubbles
            Vector availableTypes = new Vector();
            // Only resting bubbles, leaving out the last element, supply candidate types, so the
            // preview always matches something still in the field.
            for (int i = 0; i < bubbles.size() - 1; i++)
                // Exclude the last/launcher bubble
            {
                Bubble b = (Bubble)bubbles.elementAt(i);
                if (b.getDy() == 0)
                {
                    if (!availableTypes.contains(b.getType()))
                    {
                        availableTypes.addElement(b.getType());
                    }
                }
            }

            // Remove types where all bubbles are falling
            for (int i = 0; i < availableTypes.size(); i++)
            {
                // Counts every bubble of the type in the list, then subtracts those in the falling
                // array; that loop stops at the first empty slot.
                int bubbleCount = 0;
                for (int j = 0; j < bubbles.size(); j++)
                {
                    Bubble b = (Bubble)bubbles.elementAt(j);
                    if (b.getType().equals(availableTypes.elementAt(i)))
                    {
                        bubbleCount++;
                    }
                }
                // Subtract falling bubbles of same type
                for (int j = 0; j < fallingBubbles.length && fallingBubbles[j] != null; j++)
                {
                    if (fallingBubbles[j].getType().equals(availableTypes.elementAt(i)))
                    {
                        bubbleCount--;
                    }
                }
                // Remove type if no bubbles left
                if (bubbleCount <= 0)
                {
                    availableTypes.removeElementAt(i);
                    i--;
                }
            }

            // Returns with nextBubble, nextBubbleType and ballsLeft unchanged.
            if (availableTypes.size() == 0)
            {
                return;
            }

            // Each remaining type is equally likely, however many bubbles it has.
            nextBubbleType = (String)availableTypes.elementAt(random.nextInt(availableTypes.size()));

            // Create bubble with matching texture
            for (int i = 0; i < typeCount; i++)
            {
                // Uses the texture at the matching palette index.
                if (nextBubbleType.equals(bubbleTypes[i]))
                {
                    nextBubble = new Bubble(BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * bubbleScale * 2 + BubblesCanvas.getInstance().getWidth() * 0.0465f, BubblesCanvas.getInstance().getHeight() * 0.0924f, bubbleTextures[i], bubbleSpeed, nextBubbleType, nextBubbleId);
                    nextBubble.applyPosition();
                    break;
                }
            }
        }
        else if (chainsawCount > 0)
        {
            // Queued chainsaw
            this.nextBubbleType = "CHAINSAW";

            this.nextBubble = new Bubble(BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * bubbleScale * 2 + BubblesCanvas.getInstance().getWidth() * 0.0465f, BubblesCanvas.getInstance().getHeight() * 0.0924f, GameTextures.chainsawTexture, bubbleSpeed, this.nextBubbleType, nextBubbleId);
            this.nextBubble.applyPosition();
            // One queued chainsaw is used up per preview.
            chainsawCount--;
        }
        else
        {
            // Specials: BOMB or RAINBOW (50/50)
            boolean isBomb = random.nextInt(2) == 1;

            if (isBomb)
            {
                this.nextBubbleType = "BOMB";
                this.nextBubble = new Bubble(BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * bubbleScale * 2 + BubblesCanvas.getInstance().getWidth() * 0.0465f, BubblesCanvas.getInstance().getHeight() * 0.0924f, GameTextures.bombBallTexture, bubbleSpeed, this.nextBubbleType, nextBubbleId);
                this.nextBubble.applyPosition();
            }
            else
            {
                this.nextBubbleType = "RAINBOW";
                this.nextBubble = new Bubble(BubblesCanvas.getInstance().getWidth() - BubblesCanvas.getInstance().getWidth() * bubbleScale * 2 + BubblesCanvas.getInstance().getWidth() * 0.0465f, BubblesCanvas.getInstance().getHeight() * 0.0924f, GameTextures.rainbowBallTexture, bubbleSpeed, this.nextBubbleType, nextBubbleId);
                this.nextBubble.applyPosition();
            }
        }

        // Place the preview bubble
        float launcherX = BubblesCanvas.getScreenWidth() * 0.8475f;
        float launcherY = BubblesCanvas.getInstance().getHeight() * 0.07f;
        this.nextBubble.setPosition(launcherX, launcherY);

        nextBubbleId++;
        // The preview counts as taken from the supply, which is why the counters add 1 while a
        // preview exists.
        this.ballsLeft--;
    }

    /** Mark a chain of bubbles of the same type for popping (BFS) */
    private void markChain(Bubble start)
    {
        // Breadth-first search from start over neighbors of start's type; each dequeued bubble is
        // appended to poppingBubbles and its lastIndex is its pop step.
        connectedQueue.removeAllElements();

        // Determine starting lastIndex
        if (start.lastIndex == -1)
        {
            // An unqueued start pops on the next step, while a start that already had a step gets
            // one later.
            start.lastIndex = popStep + 1;
        }
        else
        {
            start.lastIndex = popStep + 2;
        }

        // Armed marks a bubble as visited, so none is queued twice.
        start.arm();
        connectedQueue.addElement(start);

        // BFS through neighbors of same type
        while (!connectedQueue.isEmpty())
        {
            Bubble current = (Bubble)connectedQueue.firstElement();
            connectedQueue.removeElementAt(0);

            for (int i = 0; i < current.getNeighbors().size(); i++)
            {
                Bubble neighbor = (Bubble)current.getNeighbors().elementAt(i);
                if (neighbor.getType().equals(start.getType()) && !neighbor.isArmed())
                {
                    neighbor.arm();
                    // Depth grows by one per link: start at step 1, its same-type neighbors at 2,
                    // theirs at 3, giving poppingCount 4 and maxDepth 3 for such a chain of four.
                    neighbor.lastIndex = current.lastIndex + 1;
                    connectedQueue.addElement(neighbor);
                }
            }

            poppingBubbles[poppingCount] = current;
            poppingCount++;

            // maxDepth is the step at which updatePopping ends the animation.
            if (current.lastIndex > maxDepth)
            {
                maxDepth = current.lastIndex;
            }
        }
    }

    /** Mark a connected group of bubbles as falling (DFS) */
    private void addFallingBubbles(Bubble s)
    {
        // Recursive depth-first search that adds the whole connected group, of any type, to
        // fallingBubbles; the armed flag stops revisits, and recursion depth can reach the group
        // size.
        fallingBubbles[fallingCount] = s;
        s.arm();
        fallingCount++;

        for (int i = 0; i < s.getNeighbors().size(); i++)
        {
            Bubble neighbor = (Bubble)s.getNeighbors().elementAt(i);
            if (!neighbor.isArmed())
            {
                addFallingBubbles(neighbor);
            }
        }
    }

    /** Save the current game so it can be resumed */
    private void saveLevel()
    {
        // The stored ball count includes the preview, matching how the resume constructor
        // subtracts it.
        if (nextBubbleType != null)
        {
            saveManager.getGameState().balls = ballsLeft + 1;
        }
        else
        {
            saveManager.getGameState().balls = ballsLeft;
        }

        // The preview is appended only for the save so that it is stored as the last row; the
        // resume constructor reads that row back as the preview when hasPreview is set.
        if (nextBubble != null)
        {
            saveManager.getGameState().hasPreview = true;
            bubbles.addElement(nextBubble);
        }
        else
        {
            saveManager.getGameState().hasPreview = false;
        }

        // The list is saved with the preview as its last element when there is one.
        saveManager.getGameState().bubbles = bubbles;
        saveManager.getGameState().level = levelNumber;
        saveManager.saveGame(saveManager.getGameState());

        if (nextBubble != null)
        {
            // Removes the appended preview so the live field is unchanged after saving.
            bubbles.removeElementAt(bubbles.size() - 1);
        }
    }

    /** Generate a new level with the given number of bubble types */
    private void generateLevel(int numTypes)
    {
        // Replaces the field, type names and textures; the generator fills all three and returns
        // the next free bubble id.
        bubbles.removeAllElements();
        this.typeCount = numTypes;
        bubbleTextures = new Texture[numTypes];
        bubbleTypes = new String[numTypes];
        nextBubbleId = levelGenerator.generateLevel(numTypes, bubbleTextures, bubbleTypes, bubbles, GameTextures.sparkleTexture, null, null, null, this);

        // Makes the first preview, which takes one ball from ballsLeft.
        createNextBubble();
    }

    /** Pause the level */
    public void pause()
    {
        // Only ordinary levels are saved; GameScene progress is not written here.
        if (!(this instanceof GameScene))
        {
            saveLevel();
        }
        // Opens the menu with its intro unless a dialog is up.
        if (!levelMessageActive && !gameOver)
        {
            menuOpen = true;
            powerMenu.startIntro();
        }
    }

    /** Close pause menu */
    public void closeMenu()
    {
        // Hides the menu only if it is showing, keeping menuOpen in step with it.
        if (powerMenu.isVisible())
        {
            powerMenu.hide();
            menuOpen = false;
        }
    }
}
