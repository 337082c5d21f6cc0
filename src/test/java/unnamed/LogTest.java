/*
 * Checks that the game's logger writes each line both to standard output and to the end of
 * c/microlog.txt under the emulator's files folder, as a counter, the level in brackets and the
 * message. The file's length is taken first, so only text added during this run is checked.
 * System.out is swapped for a buffer and restored in finally, so a failing start cannot leave
 * output captured.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;

import com.talmezo.bubbles.BubblesMIDlet;

public class LogTest {
    @Test
    public void linesGoToStandardOutputAndThePhotosFolderInThePattern() throws Exception {
        File file = new File(Emu.FILES, "c/microlog.txt");
        long before = file.length();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Emu phone;
        try {
            phone = new Emu();
            MenuTest.skipSplash(phone);
            BubblesMIDlet.log.error(new IllegalStateException("no record store"));
        } finally {
            System.setOut(out);
        }
        phone.exit();
        String written = new String(Files.readAllBytes(file.toPath()), "UTF-8").substring((int) before);
        for (String log : new String[] {printed.toString("UTF-8"), written}) {
            for (String line : new String[] {"\\d+ \\[INFO\\] BubblesMIDlet constructed", "\\d+ \\[INFO\\] Changing screens",
                    "\\d+ \\[ERROR\\] java.lang.IllegalStateException: no record store"}) {
                // Each pattern must match a whole line, anchored in multiline mode, in both the
                // printed text and the new file text.
                assertTrue(log, Pattern.compile("^" + line + "$", Pattern.MULTILINE).matcher(log).find());
            }
        }
    }
}
