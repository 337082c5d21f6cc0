/*
 * Plays the running game through an emulated 360x640 phone: the tests reach a level from the main
 * menu with taps, replace its field with hand-built layouts, then shoot with drags or keys and
 * check the level's fields. The tests read these fields by name through Emu.get. ball and layout
 * build the field: ball places a ball on the generator's grid, and layout swaps the field and puts
 * the launcher ball last. shoot and settle wait on the level's own counters, so each assertion
 * sees a finished move. Each test starts from deleted record stores, so saves, settings and scores
 * from earlier tests cannot leak in.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talmezo.bubbles.Texture;
import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.SavedGame;
import com.talmezo.bubbles.LabelledId;
import com.talmezo.bubbles.Settings;
import com.talmezo.bubbles.SoundManager;
import com.talmezo.bubbles.Sprite;

/** Classic play on layouts set up in the running game, shot with drags as a player shoots. */
public class GameTest {
    /**
     * The screen size that ball positions are computed from; every tap and drag coordinate in
     * these tests assumes it.
     */
    static final int W = 360, H = 640;
    private Emu phone;
    private Level level;

    @Before
    public void start() throws Exception {
        // Stores are dropped before the phone starts, so the game comes up with no saved game,
        // settings or scores.
        Emu.RMS.deleteStores();
        phone = new Emu();
        classic();
    }

    /** From the main menu: the new-game panel's upper button, or its lower one to resume. */
    void classic(boolean resume) {
        MenuTest.skipSplash(phone);
        // The first tap opens the new-game panel, and the pause gives it time to show before the
        // second tap picks a button.
        phone.tap(190, 330);
        Emu.sleep(700);
        phone.tap(180, resume ? 400 : 250);
        level = phone.await(Level.class);
        // The tests go on only once the launcher is loaded and the canvas has finished changing
        // screens, so a layout or shot never races the level's setup.
        Emu.waitFor(() -> !(Boolean) Emu.get(level, "needsBubble")
                && !(Boolean) Emu.get(BubblesCanvas.getInstance(), "screenChanged"));
    }

    void classic() {
        classic(false);
    }

    @After
    public void exit() {
        phone.exit();
    }

    /** A ball of the level's colour number type at a place of the generator's grid; row 0 is the top. */
    Bubble ball(int row, int column, int type) {
        // The whole sum is floored, and odd rows shift right by 0.051*360 = 18.36. For example,
        // row 0, column 0 gives x = floor(11.988) = 11 and y = floor(640 - 64) = 576.
        float x = (float) Math.floor((row % 2) * 0.051f * W + W * 0.0333f + column * Level.bubbleScale * W);
        float y = (float) Math.floor(H - H * 0.1f - row * Level.rowSpacing * H);
        // The same type index picks both the texture and the colour string, so a ball's picture
        // and its colour always match.
        return new Bubble(x, y, ((Texture[]) Emu.get(level, "bubbleTextures"))[type], Level.bubbleSpeed, level.bubbleTypes[type], 0);
    }

    /** Replaces the field with these balls and loads the launcher with one of colour type. */
    void layout(int type, Bubble... balls) {
        // The launcher ball is centred horizontally, starting at 180 - 360*bubbleScale/2, and sits
        // at y = 640*0.125 = 80.
        layout(new Bubble(W / 2 - W * Level.bubbleScale / 2, H * 0.125f, ((Texture[]) Emu.get(level, "bubbleTextures"))[type], Level.bubbleSpeed, level.bubbleTypes[type], 0), balls);
    }

    /** Replaces the field with these balls and loads the launcher with the given one. */
    void layout(Bubble loaded, Bubble... balls) {
        // The whole replacement of level.bubbles sits between freeze and thaw, so the removal, the
        // additions and the launcher ball land together.
        Emu.freeze();
        level.bubbles.removeAllElements();
        for (Bubble each : balls) {
            level.bubbles.addElement(each);
        }
        // Overlaps are collected only after every ball is in the vector, so a ball also finds the
        // neighbours that come later in the list.
        for (Bubble each : balls) {
            each.collectOverlapping(level.bubbles);
        }
        loaded.applyPosition();
        // The loaded ball goes in last, which count relies on when it skips the final element.
        level.bubbles.addElement(loaded);
        Emu.thaw();
    }

    /** Shoots straight up and waits until the shot has settled and popped. */
    void shootUp() {
        // The drag runs from (180,400) to (180,200), straight up the screen with no sideways part.
        shoot(() -> phone.drag(180, 400, 180, 200));
    }

    /** Shoots as the player does and waits until the launcher is loaded anew and all is still. */
    void shoot(Runnable player) {
        // The id is read before the shot. The shot counts as done once the id grows or the level
        // message shows, since a cleared level shows its message instead of loading a new ball.
        int loaded = (Integer) Emu.get(level, "nextBubbleId");
        player.run();
        Emu.waitFor(() -> (Integer) Emu.get(level, "nextBubbleId") > loaded || level.levelMessageActive);
        settle();
    }

    /** Waits until nothing flies, pops or falls and the launcher is loaded. */
    void settle() {
        // All four conditions must hold together; checking only bubbleFlying would pass while
        // popped or falling balls are still being removed.
        Emu.waitFor(() -> !level.bubbleFlying && (Integer) Emu.get(level, "poppingCount") == 0
                && (Integer) Emu.get(level, "fallingCount") == 0 && !(Boolean) Emu.get(level, "needsBubble"));
    }

    /** Leaves the loaded ball as the last one, as the game does: no balls left and no preview. */
    void lastBall() {
        Emu.freeze();
        // Zero balls left and no preview ball or type is the state the game itself is in when the
        // loaded ball is the last one.
        Emu.set(level, "ballsLeft", 0);
        level.nextBubble = null;
        Emu.set(level, "nextBubbleType", null);
        Emu.thaw();
    }

    int ballsLeft() {
        return (Integer) Emu.get(level, "ballsLeft");
    }

    /** How many balls of colour type lie in the field, the launcher's left out. */
    int count(String type) {
        int count = 0;
        // The loop stops one short of the end to leave out the launcher ball that layout adds
        // last; on an empty vector it returns 0.
        for (int i = 0; i < level.bubbles.size() - 1; i++) {
            count += ((Bubble) level.bubbles.elementAt(i)).getType().equals(type) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void threeOfAColourPopTwoDoNot() {
        // One colour-0 ball beside the shot makes a group of two, which stays. In the second
        // layout, two colour-0 balls plus the shot make three, which pop, while the colour-1 ball
        // at column 2 stays.
        layout(0, ball(0, 4, 0), ball(0, 2, 1));
        shootUp();
        assertEquals(2, count(level.bubbleTypes[0]));
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(0, 2, 1));
        shootUp();
        assertEquals(0, count(level.bubbleTypes[0]));
        assertEquals(1, count(level.bubbleTypes[1]));
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(0, 2, 1));
        int before = ballsLeft();
        // FIRE right after the drag shot must not send a second ball, so exactly one ball is
        // spent.
        shoot(() -> {
            phone.drag(180, 400, 180, 200);
            phone.key(Emu.FIRE);
        });
        assertEquals("fire with the launcher empty shoots nothing", before - 1, ballsLeft());
        assertEquals(0, count(level.bubbleTypes[0]));
        assertEquals(1, count(level.bubbleTypes[1]));
    }

    @Test
    public void aHangingGroupFallsAndGivesBallsBack() {
        // The shot pops the three colour-0 balls at (0,4), (0,5) and (1,4). The colour-1 ball at
        // (1,5) then loses its hold and falls, while the one at (0,1) stays. The fall gives a ball
        // back, so the count of balls left is unchanged.
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(1, 4, 0), ball(1, 5, 1), ball(0, 1, 1));
        int before = ballsLeft();
        shootUp();
        assertEquals(1, count(level.bubbleTypes[1]));
        assertEquals(before, ballsLeft());
    }

    @Test
    public void fallingWeaponsGiveTwentyBallsWipeAColourOrMakeAChainsaw() {
        // Each weapon sits on the ball at (1,5), which falls once its colour-0 neighbours pop, so
        // the weapon takes effect as it falls.
        Bubble plusTwenty = ball(1, 5, 1);
        plusTwenty.equipWeapon(0);
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(1, 4, 0), plusTwenty, ball(0, 1, 1));
        int before = ballsLeft();
        shootUp();
        // Weapon 0 adds twenty balls on top of the one spent on the shot.
        assertEquals(before - 1 + 20, ballsLeft());
        Bubble wipe = ball(1, 5, 1);
        wipe.equipWeapon(1);
        // Weapon 1 removes every colour-1 ball, including the distant one at (0,1). The extra
        // colour-0 ball at (0,8) is not connected to the popped group, so it stays.
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(1, 4, 0), wipe, ball(0, 1, 1), ball(0, 8, 0));
        shootUp();
        assertEquals(0, count(level.bubbleTypes[1]));
        assertEquals(1, count(level.bubbleTypes[0]));
        Bubble saw = ball(1, 5, 1);
        saw.equipWeapon(2);
        layout(0, ball(0, 4, 0), ball(0, 5, 0), ball(1, 4, 0), saw, ball(0, 1, 1));
        shootUp();
        assertEquals("CHAINSAW", level.nextBubble.getType());
    }

    /** A special ball of the kind BOMB, RAINBOW or CHAINSAW in the launcher. */
    static Bubble special(String kind, Texture texture) {
        return new Bubble(W / 2 - W * Level.bubbleScale / 2, H * 0.125f, texture, Level.bubbleSpeed, kind, 0);
    }

    @Test
    public void classicGameStartsAtLevelOneAndShootsByDragOrKeys() {
        assertEquals(1, Emu.get(level, "levelNumber"));
        assertEquals(2, level.bubbleTypes.length);
        assertTrue(level.bubbles.size() > 30);
        assertEquals("19", level.ballsText);
        assertTrue(level.nextBubble != null);
        // The drag goes towards the lower left. Afterwards nothing is aiming or flying, one ball
        // fewer is left and the launcher holds ball id 2.
        phone.drag(180, 400, 10, 560);
        assertFalse(level.aiming || level.bubbleFlying);
        assertEquals(18, ballsLeft());
        assertEquals(2, Emu.get(level, "nextBubbleId"));
        layout(0, ball(0, 0, 1), ball(0, 1, 0), ball(0, 7, 0), ball(0, 8, 1));
        shoot(() -> phone.drag(180, 400, 80, 384));
        assertEquals("the arrow turns by the aim's angle from the vertical", 30, Emu.get(level.aimer.getBubble(), "rotation"));
        shoot(() -> {
            // The LEFT key alone starts aiming, and FIRE sends the ball; after these two shots the
            // id has reached 4.
            phone.key(Emu.LEFT);
            assertTrue(level.aiming);
            phone.key(Emu.FIRE);
        });
        assertEquals(4, Emu.get(level, "nextBubbleId"));
    }

    @Test
    public void specialBallsBombRainbowAndChainsaw() {
        // The bomb removes its neighbours at columns 4 and 5 of both colours, while the far balls
        // at columns 1 and 8 stay, and the bomb itself leaves the field.
        layout(special("BOMB", com.talmezo.bubbles.GameTextures.bombBallTexture), ball(0, 4, 0), ball(0, 5, 1), ball(0, 1, 1), ball(0, 8, 0));
        shootUp();
        assertEquals(1, count(level.bubbleTypes[0]));
        assertEquals(1, count(level.bubbleTypes[1]));
        assertEquals(0, count("BOMB"));
        // The rainbow ball clears both adjacent pairs, the colour-0 pair at columns 3–4 and the
        // colour-1 pair at columns 5–6, and leaves only the far ball at (0,1).
        layout(special("RAINBOW", com.talmezo.bubbles.GameTextures.rainbowBallTexture), ball(0, 3, 0), ball(0, 4, 0), ball(0, 5, 1), ball(0, 6, 1), ball(0, 1, 1));
        shootUp();
        assertEquals(0, count(level.bubbleTypes[0]));
        assertEquals(1, count(level.bubbleTypes[1]));
        // The chainsaw cuts through column 4 at rows 0, 2 and 4, sparing the balls at columns 0
        // and 8; the chainsaw is gone from the field afterwards.
        layout(special("CHAINSAW", com.talmezo.bubbles.GameTextures.chainsawTexture), ball(0, 4, 0), ball(2, 4, 1), ball(4, 4, 0), ball(0, 0, 1), ball(0, 8, 0));
        shootUp();
        assertEquals(1, count(level.bubbleTypes[0]));
        assertEquals(1, count(level.bubbleTypes[1]));
        assertEquals(0, count("CHAINSAW"));
    }

    @Test
    public void aClearedLevelLeadsToTheNextWithMoreColoursAndBalls() {
        layout(0, ball(0, 4, 0), ball(0, 5, 0));
        shootUp();
        Emu.waitFor(() -> level.levelMessageActive);
        String text = level.messageBox.getText();
        assertTrue(text, text.contains("LEVEL 1 CLEARED!") && text.contains("NEXT LEVEL: 2"));
        int before = ballsLeft();
        // A tap at the bottom of the screen dismisses the cleared message and starts level 2.
        phone.tap(180, 630);
        Emu.waitFor(() -> (Integer) Emu.get(level, "levelNumber") == 2 && !(Boolean) Emu.get(level, "needsBubble"));
        assertEquals(3, level.bubbleTypes.length);
        assertEquals(before + 5 - 2, ballsLeft());
        assertFalse(level.levelMessageActive);
    }

    @Test
    public void gameOverRecordsTheLevelDropsTheSaveAndReturnsToTheMenu() {
        phone.hide();
        Emu.waitFor(() -> level.menuOpen);
        phone.show();
        Emu.waitFor(() -> !level.menuOpen);
        assertTrue(BubblesCanvas.levelManager.hasSavedGame());
        Bubble low = ball(0, 4, 0);
        // A ball moved down to y = 128, close to the launcher at y = 80, is what ends the game
        // here without a shot.
        low.setY(H * 0.2f);
        layout(0, low, ball(0, 8, 1));
        Emu.waitFor(() -> level.gameOver);
        Emu.sleep(500);
        phone.tap(180, 320);
        phone.await(MainMenu.class);
        assertFalse(BubblesCanvas.levelManager.hasSavedGame());
        BubblesCanvas.levelManager.loadHighScores();
        assertEquals(1, ((LabelledId) BubblesCanvas.levelManager.getHighScores().elementAt(0)).getId());
        phone.exit();
        // The new phone starts without deleting the stores, so the first game's level-1 score is
        // still there and the second one lands at index 1.
        phone = new Emu();
        classic();
        // A colour-0 shot into two lone colour-1 balls pops nothing, and with no balls left the
        // game ends.
        layout(0, ball(0, 4, 1), ball(0, 8, 1));
        lastBall();
        phone.drag(180, 400, 180, 200);
        Emu.waitFor(() -> level.gameOver);
        Emu.sleep(500);
        phone.key(Emu.FIRE);
        phone.await(MainMenu.class);
        BubblesCanvas.levelManager.loadHighScores();
        assertEquals("fire confirms as a tap does", 1, ((LabelledId) BubblesCanvas.levelManager.getHighScores().elementAt(1)).getId());
    }

    @Test
    public void inGameMenuTogglesAndSavesTheSettingsOnLeaving() {
        phone.key(Emu.LEFT_SOFT);
        Emu.waitFor(() -> level.menuOpen);
        phone.key(Emu.LEFT_SOFT);
        Emu.waitFor(() -> !level.menuOpen);
        // A tap at the lower right opens the menu; the test waits for a panel pixel so the toggle
        // taps land on the drawn menu.
        phone.tap(320, 625);
        Emu.waitFor(() -> level.menuOpen && phone.pixel(5, 320) == 0x303050);
        // These four taps along y = 400, with pauses between them, switch off sound effects,
        // music, background and vibration.
        for (int x : new int[] {50, 150, 220, 300}) {
            Emu.sleep(400);
            phone.tap(x, 400);
        }
        assertFalse(SoundManager.sfxEnabled || SoundManager.musicEnabled);
        assertFalse((Boolean) Emu.get(level, "showBackground") || (Boolean) Emu.get(level, "vibrateEnabled"));
        Emu.sleep(400);
        // Leaving through this button is when the settings are written, which loadSettings then
        // reads back.
        phone.tap(180, 250);
        phone.await(MainMenu.class);
        Settings settings = BubblesCanvas.levelManager.loadSettings();
        assertFalse(settings.sfxOn || settings.musicOn || settings.backgroundOn || settings.vibrationOn);
    }

    @Test
    public void saveAndExitThenResumeAfterARestart() throws Exception {
        layout(0, ball(0, 4, 0), ball(0, 5, 0));
        shootUp();
        Emu.waitFor(() -> level.levelMessageActive);
        phone.tap(180, 630);
        Emu.waitFor(() -> (Integer) Emu.get(level, "levelNumber") == 2);
        settle();
        String balls = level.ballsText;
        phone.tap(320, 625);
        Emu.waitFor(() -> level.menuOpen);
        Emu.sleep(400);
        phone.tap(180, 250);
        phone.await(MainMenu.class);
        // The rows string of the save is kept, so the field restored after the restart can be
        // compared with it.
        String saved = BubblesCanvas.levelManager.loadGame().rows;
        phone.exit();
        phone = new Emu();
        classic(true);
        assertEquals(2, Emu.get(level, "levelNumber"));
        assertEquals(balls, level.ballsText);
        SavedGame resumed = new SavedGame();
        // The loaded ball is appended last to mirror how layout orders the field, and saveGame
        // fills rows from this SavedGame.
        resumed.bubbles = new Vector(level.bubbles);
        resumed.bubbles.addElement(level.nextBubble);
        BubblesCanvas.levelManager.saveGame(resumed);
        // The regex drops the digits and dash that open each semicolon-separated entry, for
        // example "12-ab;3-cd" becomes "ab;cd", so only the rest of each entry is compared.
        assertEquals(saved.replaceAll("(^|;)\\d+-", "$1"), resumed.rows.replaceAll("(^|;)\\d+-", "$1"));
        phone.hide();
        Emu.waitFor(() -> level.menuOpen);
        assertEquals("a save right after the resume keeps the count", balls, String.valueOf(BubblesCanvas.levelManager.loadGame().balls));
        phone.show();
        Emu.waitFor(() -> !level.menuOpen);
        layout(0, ball(0, 2, 1));
        shootUp();
        assertEquals(Integer.parseInt(balls) - 1, Integer.parseInt(level.ballsText));
    }

    @Test
    public void theLastBallIsSavedAndResumedWithoutAPreview() throws Exception {
        layout(0, ball(0, 4, 1), ball(0, 8, 1));
        lastBall();
        phone.hide();
        Emu.waitFor(() -> level.menuOpen);
        // Two field balls plus the loaded one: opening the menu keeps the last ball in play.
        assertEquals("the loaded ball stays in play", 3, level.bubbles.size());
        phone.exit();
        phone = new Emu();
        classic(true);
        assertEquals(null, level.nextBubble);
        assertEquals(3, level.bubbles.size());
        phone.drag(180, 400, 180, 200);
        Emu.waitFor(() -> level.gameOver);
    }

    @Test
    public void interruptSavesAndOpensTheMenuShowResumes() {
        phone.hide();
        // Hiding the phone both opens the level menu and moves the canvas to the paused state.
        Emu.waitFor(() -> level.menuOpen && (Integer) Emu.get(BubblesCanvas.getInstance(), "currentState") == BubblesCanvas.STATE_PAUSED);
        assertTrue(BubblesCanvas.levelManager.hasSavedGame());
        phone.show();
        Emu.waitFor(() -> !level.menuOpen);
        assertEquals(BubblesCanvas.STATE_RUNNING, Emu.get(BubblesCanvas.getInstance(), "currentState"));
    }

    @Test
    public void arcadeHasEndlessBallsAndAWallThatComesDownFasterEachScreen() {
        phone.exit();
        phone = new Emu();
        MenuTest.skipSplash(phone);
        // This button leads straight into an arcade scene, with no new-game panel in between.
        phone.tap(100, 600);
        GameScene arcade = phone.await(GameScene.class);
        level = arcade;
        settle();
        assertEquals("999", arcade.ballsText);
        float top = arcade.bottomY;
        // The wall's bottomY falls by more than 3 while the player waits.
        Emu.waitFor(() -> arcade.bottomY < top - 3);
        layout(0, ball(0, 4, 0), ball(0, 5, 0));
        shootUp();
        Emu.waitFor(() -> arcade.levelMessageActive);
        float low = arcade.bottomY;
        phone.tap(180, 630);
        // After the next screen starts, the wall is higher again. Its descent time is scaled by
        // 0.95, to 110*0.95 = 104.5.
        Emu.waitFor(() -> arcade.bottomY > low + 2);
        assertEquals(110f * 0.95f, (Float) Emu.get(arcade, "descentTime"), 0.001f);
        assertEquals(2, Emu.get(arcade, "levelNumber"));
    }

    @Test
    public void imagesCropRotateAndTintAsAsked() {
        PixelImage image = new PixelImage(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 4, 3);
        // The pixels are row-major, 4 wide: row 1 holds 5–8 and row 2 holds 9–12, so a 2x2 crop at
        // (1,1) takes 6, 7 and 10, 11.
        assertArrayEquals(new int[] {6, 7, 10, 11}, image.crop(1, 1, 2, 2).getPixels());
        PixelImage half = new PixelImage(3, 3);
        Arrays.fill(half.getPixels(), 0x80FFFFFF);
        // The default adjuster leaves a half-transparent white pixel unchanged.
        assertEquals(0x80FFFFFF, new ColorAdjuster().filter(half).getPixels()[0]);
        ImageRotator rotator = new ImageRotator();
        for (int angle : new int[] {90, 45}) {
            // A turn by 360−a must give the same pixels as a turn by −a, checked for 90 and 45
            // degrees.
            rotator.setAngle(360 - angle);
            int[] turned = rotator.rotate(image).getPixels();
            rotator.setAngle(-angle);
            assertArrayEquals(turned, rotator.rotate(image).getPixels());
        }
        Emu.freeze();
        Sprite sprite = new Sprite(new Texture(null, image));
        sprite.setRotation(90);
        // The pixels are cloned, so the later comparison does not use an array the sprite might
        // redraw into.
        int[] turned = ((PixelImage) Emu.get(sprite, "transformedDrawable")).getPixels().clone();
        sprite.setTint(1, 1, 1, 1);
        sprite.refresh();
        Emu.thaw();
        assertArrayEquals(turned, ((PixelImage) Emu.get(sprite, "transformedDrawable")).getPixels());
    }
}
