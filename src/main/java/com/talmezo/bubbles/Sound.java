package com.talmezo.bubbles;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One playing sound: an MMAPI player of a WAV clip, which its PlayerEventListener disposes when
 * it stops, or at its end when it plays a set number of times.
 */
final class Sound {

    private final String name;

    private final Player player;

    /** Times to play; -1 plays until stopped. */
    private final int loopCount;

    Sound(final String name, final byte[] data, final int loopCount) throws IOException, MediaException {
        this.name = name;
        this.loopCount = loopCount;
        this.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        this.player.addPlayerListener(new PlayerEventListener(this));
        // Once is every player's default.
        if (loopCount != 1) {
            this.player.setLoopCount(loopCount);
        }
    }

    static int getLoopCount(final Sound sound) {
        return sound.loopCount;
    }

    final void play() throws MediaException {
        BubblesMIDlet.log.debug("Sound " + this.name + " started");
        this.player.start();
    }

    /** Closes the player, which stops it; a second call does nothing more. */
    public final void dispose() {
        if (SoundManager.playing.removeElement(this)) {
            BubblesMIDlet.log.debug("Sound " + this.name + " disposed");
            this.player.close();
        }
    }
}
