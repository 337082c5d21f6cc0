package com.talmezo.bubbles;

import java.util.Vector;

/**
 * A classic game as it is saved: its level, the balls left, whether the last bubble is the
 * preview, the bubbles, and their rows as the record store keeps them.
 */
public class SavedGame {

	public SavedGame(GameDataManager manager) {
	}

	public SavedGame() {
	}

	public boolean hasPreview;
	public String rows;
	
	public int balls;
	
	public int level;
	
	public Vector bubbles;
	
}
