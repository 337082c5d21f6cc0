/*
 * Checks the main menu's help, scores, about, sound toggles and exit by tapping screen regions and
 * reading pixel colours, which tell the menu apart from an open scroll dialog. skipSplash is
 * shared with the other tests as the way into the menu. Each test starts with record stores
 * deleted. Tests that need persisted data restart the phone without deleting them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameDataManager;
import com.talmezo.bubbles.LabelledId;
import com.talmezo.bubbles.SoundManager;

/** The main menu's jobs, played with taps on a 360x640 screen (regions of MainMenu.getButtonAt). */
public class MenuTest {
    /**
     * SCROLL is the background of an open dialog page and MENU that of the main menu; the tests
     * compare pixel colours against these to tell which screen is drawn.
     */
    static final int SCROLL = 0x3A2A1A, MENU = 0x11204B;
    private Emu phone;
    private MainMenu menu;

    @Before
    public void start() throws Exception {
        Emu.RMS.deleteStores();
        phone = new Emu();
        menu = skipSplash(phone);
    }

    @After
    public void exit() {
        phone.exit();
    }

    /** Ends the splash with a tap, as a player does, and returns the main menu. */
    static MainMenu skipSplash(Emu phone) {
        phone.await(SplashScene.class);
        // Waiting on a splash pixel makes the tap land after the splash is drawn rather than
        // before it.
        Emu.waitFor(() -> phone.pixel(20, 360) == 0x2E6FB0);
        phone.tap(180, 320);
        MainMenu menu = phone.await(MainMenu.class);
        Emu.waitFor(() -> phone.pixel(10, 10) == MENU);
        return menu;
    }

    private int mode(String dialog) {
        // A dialog's mode is the help page shown, or 0 for classic and 1 for arcade scores.
        return (Integer) Emu.get(Emu.get(menu, dialog), "mode");
    }

    @Test
    public void startShowsTheMenuWithItsLoop() {
        assertNotNull(Emu.get(SoundManager.class, "loop"));
    }

    /** The leftmost column of the scroll page's text between screen rows top and bottom. */
    private int textLeft(int top, int bottom) {
        // Columns are scanned from the left and each one from top to bottom, so the first
        // non-background pixel gives the text's left edge; it returns -1 if the left half is
        // blank.
        for (int x = 0; x < 180; x++) {
            for (int y = top; y < bottom; y++) {
                if (phone.pixel(x, y) != SCROLL) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void helpStepsThroughFourPagesThenCloses() {
        // The same spot opens help, turns each page and closes it after the fourth.
        phone.tap(100, 310);
        for (int page = 0; page < 4; page++) {
            int shown = page;
            Emu.waitFor(() -> phone.pixel(5, 320) == SCROLL && mode("infoDialog") == shown);
            if (page == 0) {
                Emu.sleep(800);
                // Equal left edges mean the two text bands start at the same column.
                assertEquals("B of BUBBLES and of Bubbles, two lines lower", textLeft(60, 86), textLeft(145, 170));
            }
            phone.tap(100, 310);
        }
        Emu.waitFor(() -> phone.pixel(5, 320) == MENU);
        assertFalse((Boolean) Emu.get(menu, "infoOpen"));
    }

    @Test
    public void scoresShowClassicThenArcade() throws Exception {
        // The scores are added before the restart, so the new menu loads them.
        BubblesCanvas.levelManager.addLevelScore(4, "Zo\u00eb");
        BubblesCanvas.levelManager.addEndlessScore(7, "Bob");
        phone.exit();
        phone = new Emu();
        menu = skipSplash(phone);
        MessageDialog scores = (MessageDialog) Emu.get(menu, "scoresDialog");
        phone.tap(180, 450);
        Emu.waitFor(() -> phone.pixel(5, 320) == SCROLL);
        assertEquals(0, mode("scoresDialog"));
        assertTrue(scores.getText(), scores.getText().startsWith("NORMAL GAME SCORES\n4 - Zo\u00eb\n0 - Player\n"));
        // A heading plus ten entries; slots with no score show as "0 - Player".
        assertEquals(11, scores.getText().split("\n").length);
        phone.tap(180, 450);
        Emu.waitFor(() -> mode("scoresDialog") == 1);
        assertTrue(((String) Emu.get(scores, "caption")).startsWith("ARCADE MODE SCORES\n7 - Bob\n0 - Player\n"));
        phone.tap(180, 450);
        Emu.waitFor(() -> phone.pixel(5, 320) == MENU);
    }

    @Test
    public void aboutShowsTheAboutText() {
        phone.tap(220, 610);
        Emu.waitFor(() -> phone.pixel(5, 320) == SCROLL);
        assertTrue(((MessageDialog) Emu.get(menu, "aboutDialog")).getText().startsWith("About - Bubbles"));
        phone.tap(180, 300);
        Emu.waitFor(() -> phone.pixel(5, 320) == MENU);
    }

    @Test
    public void togglesCrossOutAndSurviveARestart() throws Exception {
        // These taps switch off sound effects and then music, and both icons get a red cross.
        phone.tap(270, 610);
        phone.tap(330, 610);
        assertFalse(SoundManager.sfxEnabled);
        assertFalse(SoundManager.musicEnabled);
        assertNull(Emu.get(SoundManager.class, "loop"));
        Emu.waitFor(() -> phone.pixel(270, 605) == 0xE01010 && phone.pixel(330, 605) == 0xE01010);
        Emu.sleep(800);
        // Opening about with sound off must leave nothing playing.
        phone.tap(220, 610);
        assertTrue(((Vector) Emu.get(SoundManager.class, "playing")).isEmpty());
        phone.exit();
        phone = new Emu();
        skipSplash(phone);
        assertFalse(SoundManager.sfxEnabled);
        assertFalse(SoundManager.musicEnabled);
        assertNull(Emu.get(SoundManager.class, "loop"));
        Emu.waitFor(() -> phone.pixel(270, 605) == 0xE01010 && phone.pixel(330, 605) == 0xE01010);
        // Switching music back on starts the loop again.
        phone.tap(330, 610);
        assertTrue(SoundManager.musicEnabled);
        assertNotNull(Emu.get(SoundManager.class, "loop"));
    }

    @Test
    public void exitEndsTheGameAndReleasesSounds() {
        phone.tap(250, 300);
        Emu.waitFor(() -> !phone.running());
        assertTrue(((Vector) Emu.get(SoundManager.class, "playing")).isEmpty());
        assertNull(Emu.get(SoundManager.class, "clips"));
    }

    @Test
    public void scoreListsKeepTheTenBestLevelsBestFirst() {
        GameDataManager scores = BubblesCanvas.levelManager;
        for (int level = 1; level <= 11; level++) {
            // The levels 1 to 11 taken mod 6 give 1,2,3,4,5,0,1,2,3,4,5. The only 0 comes from P6
            // and it drops out of the ten. On equal levels the earlier entry stays first, so P5
            // comes before P11.
            scores.addLevelScore(level % 6, "P" + level);
        }
        scores.loadHighScores();
        scores.loadAmScores();
        StringBuilder list = new StringBuilder();
        for (Object each : scores.getHighScores()) {
            list.append(((LabelledId) each).getId()).append(((LabelledId) each).getLabel()).append(' ');
        }
        assertEquals("5P5 5P11 4P4 4P10 3P3 3P9 2P2 2P8 1P1 1P7 ", list.toString());
        // The arcade list is untouched: ten entries, the first at 0.
        assertEquals(0, ((LabelledId) scores.getAmScores().elementAt(0)).getId());
        assertEquals(10, scores.getAmScores().size());
    }
}
