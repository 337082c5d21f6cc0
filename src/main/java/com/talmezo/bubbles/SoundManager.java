package com.talmezo.bubbles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Plays the game's sound effects and its music loop through MMAPI. sfxEnabled and musicEnabled
 * decide what may play.
 */
public final class SoundManager {

    public static boolean sfxEnabled = true;

    public static boolean musicEnabled = true;

    /** Effects by index: 0 pop, 1 shot that pops nothing, 2 extra ball or pickup, 3 menu click,
     *  4 level cleared, 5 colour wipe; the last one is the music loop. */
    private static final String[] FILES = { "pop", "miss", "pickup", "click", "cleared", "wipe", "loop" };

    private static final int LOOP = 6;

    private static byte[][] clips;

    /** Sounds playing now; a sound leaves it when disposed. */
    static final Vector playing = new Vector();

    private static Sound loop;

    /** Reads every sound file into memory. */
    public static void loadSounds() {
        clips = new byte[FILES.length][];
        for (int i = 0; i < FILES.length; i++) {
            try {
                InputStream in = SoundManager.class.getResourceAsStream("/data/" + FILES[i] + ".wav");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                in.close();
                clips[i] = out.toByteArray();
            } catch (IOException e) {
                BubblesMIDlet.log.error(e);
            }
        }
    }

    /** Stops whatever plays and drops the loaded sounds. */
    public static void releaseSounds() {
        stopLoopSound();
        // Held so that a sound that ends meanwhile leaves the list only after this loop.
        synchronized (playing) {
            while (!playing.isEmpty()) {
                ((Sound) playing.lastElement()).dispose();
            }
        }
        clips = null;
    }

    private static Sound play(final int index, final int loopCount) {
        if (clips == null || clips[index] == null) {
            return null;
        }
        try {
            Sound sound = new Sound(FILES[index], clips[index], loopCount);
            playing.addElement(sound);
            sound.play();
            return sound;
        } catch (Exception e) {
            BubblesMIDlet.log.error("Sound " + FILES[index] + " not played: " + e);
            return null;
        }
    }

    public static void playSfx(final int index) {
        if (sfxEnabled) {
            play(index, 1);
        }
    }

    /** Starts the music loop unless it plays already or music is off. */
    public static void startLoopSound() {
        if (musicEnabled && loop == null) {
            loop = play(LOOP, -1);
        }
    }

    public static void stopLoopSound() {
        if (loop != null) {
            loop.dispose();
            loop = null;
        }
    }

    /** Called every frame while the music should play: acts only when the loop is to change. */
    public static void playMusic() {
        if (musicEnabled) {
            startLoopSound();
        } else {
            stopLoopSound();
        }
    }

    /** Called every frame while the music should rest. */
    public static void suspendMusic() {
        stopLoopSound();
    }
}
