/*
 * Listens to one Sound's player. It disposes the sound when playback stops, or at end of media
 * when Sound.getLoopCount reports a positive count, and logs player errors.
 */
package com.talmezo.bubbles;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Class handling events from the player of sounds and music.
 */
final class PlayerEventListener implements PlayerListener {

    private final Sound sound;

    PlayerEventListener(final Sound sound) {

        this.sound = sound;
    }

    public final void playerUpdate(final Player player, final String event, final Object info) {

        BubblesMIDlet.log.info("playerUpdate " + player + " > " + event);

        // Event names are compared as strings, ignoring case, against the PlayerListener
        // constants.
        if (event.equalsIgnoreCase(PlayerListener.END_OF_MEDIA)) {
			if (Sound.getLoopCount(this.sound) > 0) {
				sound.dispose();
			}
		} else if (event.equalsIgnoreCase(PlayerListener.STOPPED)) {
        	sound.dispose();
        } else if (event.equalsIgnoreCase(PlayerListener.ERROR)) {
            // The error detail arrives in info and is cast to String for the log line.
            BubblesMIDlet.log.error("PlayerListener.ERROR:"+(String)info);
        }
    }


}
